/*
 * Static Box2D spring actor that makes the player launch from its slot and switches its drawn
 * frame from compressed to launched. The constructor builds one static body with a solid box, two
 * thin side sensors and a top sensor, and tags each fixture so collisions can tell the parts
 * apart. launch does nothing while the player is paused; otherwise it calls the player, then sets
 * the launched flag at once for true or hands the change to a delayed SetFlagTask for false. draw
 * converts the body position to pixels and draws the frame chosen by getFrame.
 */
package com.elratec.halloweenzombie.actor;

import com.elratec.halloweenzombie.ZombieGame;
import com.elratec.halloweenzombie.control.CollisionListener;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.physics.box2d.PolygonShape;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.Timer;

public class Platform extends Actor {
    public World world;
    private AssetManager assets;
    private CollisionListener context = null;
    private Timer timer = new Timer();
    private FixtureDef bodyFixture;
    private TextureRegion currentFrame , compressedFrame , launchedFrame ;
    private Vector2 position;
    private float slot;


    float elapsed = 0;
    public Body body;
    private Player player;

    public ShotState lastState , state;
    boolean launched = false ;

    public Platform(AssetManager assets, World world , CollisionListener context, Vector2 position, TextureRegion compressedFrame, TextureRegion launchedFrame, Player player,float slot) {
        super();

        this.context = context;
        this.elapsed = 0;
        this.world = world;
        this.position = position;
        this.compressedFrame = compressedFrame;
        this.launchedFrame = launchedFrame;
        this.assets = assets;
        this.player = player;
        this.slot = slot;


        createBodies();
    }

    private void createBodies() {

        BodyDef bodyDef = new BodyDef();
        bodyDef.position.set(position);
        bodyDef.type = BodyDef.BodyType.StaticBody;
        body = world.createBody(bodyDef);
        body.setUserData(this);

        // Cuerpo
        PolygonShape body_shape = new PolygonShape();
        // The solid part is 0.48 by 0.24 units (half extents 0.24 and 0.12), centred on the body.
        body_shape.setAsBox(0.24f, 0.12f, new Vector2(0,0), 0f);

        bodyFixture = new FixtureDef();
        bodyFixture.shape = body_shape;
        body.createFixture(bodyFixture).setUserData(ZombieGame.springTag);

        // left side
        body_shape.setAsBox(0.015f, 0.11f, new Vector2(-0.24f, -0.02f), 0f);
        // The same shape object is redefined and reused, which works because each createFixture
        // copies it, so earlier fixtures keep their own geometry.
        bodyFixture.shape = body_shape;
        // isSensor stays true on this reused definition, so the next edge fixture is a sensor too.
        bodyFixture.isSensor = true;
        // The edge sensor at x -0.24 is tagged rightColumnTag, and the one at +0.24 is tagged
        // leftColumnTag.
        body.createFixture(bodyFixture).setUserData(ZombieGame.rightColumnTag);

        // right side
        body_shape.setAsBox(0.015f, 0.11f, new Vector2(0.24f, -0.02f), 0f);
        bodyFixture.shape = body_shape;
        bodyFixture.isSensor = true;
        body.createFixture(bodyFixture).setUserData(ZombieGame.leftColumnTag);

        // sensor area
        PolygonShape shape = new PolygonShape();
        // The top sensor is 0.4 by 0.28 units: narrower than the solid box but taller, so it
        // covers the solid part's top and bottom edges.
        shape.setAsBox(0.2f, 0.14f, new Vector2(0,0), 0f);

        bodyFixture = new FixtureDef();
        bodyFixture.isSensor = true;
        bodyFixture.shape = shape;
        body.createFixture(bodyFixture).setUserData(ZombieGame.columnTopStopTag);
        shape.dispose();
        body_shape.dispose();
        
        // Drawn width matches the 0.48-unit body, while the 0.64-unit height extends well past the
        // 0.24-unit solid box.
        setSize(0.48f * ZombieGame.pixelsPerUnit, 0.64f * ZombieGame.pixelsPerUnit);

    }

    public void launch(boolean launched) {
        // While the player is paused the whole call is ignored, including the player launch.
        if (!player.paused) {
            player.launch(slot);
            if (launched) {
                this.launched = launched;
            } else {
                // For false, the change is left to SetFlagTask half a second later instead of
                // happening here.
                Timer.schedule(new SetFlagTask(this, launched), 0.5f);
            }
        }
    }

    public void act(float delta) {
        super.act(delta);

        elapsed += delta;

    }

    /**
     * Nothing in this class sets launched back to false, so once LANZADO is reached it stays
     * unless SetFlagTask changes it.
     */
    public ShotState getState() {
        ShotState state;
        if (launched) {
            state = ShotState.LANZADO;
        } else {
            state = ShotState.COMPRIMIDO;
        }
        return state;
    }

    public void draw(Batch batch, float parentAlpha) {

        super.draw(batch, parentAlpha);

        setPosition(body.getPosition().x * ZombieGame.pixelsPerUnit - getWidth() / 2, body.getPosition().y * ZombieGame.pixelsPerUnit - getHeight() / 2);
        batch.draw(getFrame(elapsed), getX(), getY(), getWidth(), getHeight());

    }

    public void resetElapsed() {
        this.elapsed = 0;
    }

    public TextureRegion getFrame(float elapsed) {
        state = getState();
        switch (state) {
            case LANZADO:
                currentFrame = launchedFrame;
                break;
            case COMPRIMIDO:
                currentFrame = compressedFrame;
                break;
        }
        if (this.elapsed>100) {
            resetElapsed();
        }
        lastState = state;

        return currentFrame;
    }

}
