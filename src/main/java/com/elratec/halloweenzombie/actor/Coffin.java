/*
 * Scene2d actor backed by a Box2D body for a falling item. The constructor spawns a dynamic body
 * at world height 8 above the origin's x and pushes it downward. Until launch is called, act holds
 * it still once it reaches the origin height; launch then sends it back up with its fixtures
 * retagged. Each draw copies the body position into the actor, converting world units to pixels,
 * and picks the falling or caught frame from the caught flag. The body belongs to the given world
 * and is removed only through destroy.
 */
package com.elratec.halloweenzombie.actor;

import com.elratec.halloweenzombie.ZombieGame;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.physics.box2d.PolygonShape;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.Timer;

public class Coffin extends Actor {

    public static float fallSpeed = 0.8f;
    public boolean caught = false, hit = false, dead = false;
    public Body body;
    public World world;
    public GrabState state;
    float elapsed = 0;
    private Sound pangSound;
    private FixtureDef bodyFixture;
    private TextureRegion currentFrame, fallingFrame, caughtFrame;

    private boolean falling = false;
    private boolean done = false;
    private Vector2 origin,spawnPosition;
    private AssetManager assets;
    private String type = "";

    public Coffin(String type, World world, Vector2 origin, TextureRegion fallingFrame, TextureRegion caughtFrame, AssetManager assets) {

        this.elapsed = 0;
        this.world = world;
        this.origin = origin;
        // Spawn keeps the origin's x but always starts at world height 8; the origin's y is used
        // only as the rest height checked in act.
        spawnPosition = new Vector2(this.origin.x,8);
        this.fallingFrame = fallingFrame;
        this.caughtFrame = caughtFrame;
        this.assets = assets;
        this.type = type;
        // The sound must already be loaded in the asset manager, since AssetManager.get throws for
        // an asset that is not loaded.
        pangSound = assets.get("sounds/sfx/pang.ogg", Sound.class);
        createBody();

    }

    private GrabState getState() {
        GrabState state;
        if (!caught) {
            state = GrabState.NO_COGIDO;
        } else {
            state = GrabState.COGIDO;
        }
        return state;
    }

    private void createBody() {

        BodyDef bodyDef = new BodyDef();
        bodyDef.position.set(spawnPosition);


        bodyDef.type = BodyDef.BodyType.DynamicBody;
        body = world.createBody(bodyDef);
        body.setUserData(this);

        // Cuerpo
        PolygonShape body_shape = new PolygonShape();


        // setAsBox takes half extents, so type "ataud" gets a 0.4 by 0.8 unit box and any other
        // type gets 0.5 by 0.8.
        switch (type) {
            case "ataud":
                float f_width = 0.2f;
                float f_height = 0.4f;
                body_shape.setAsBox(f_width,f_height);
                break;
            default:
                body_shape.setAsBox(0.25f,0.4f);
        }

        bodyFixture = new FixtureDef();
        bodyFixture.shape = body_shape;
        // Starts at a downward speed of 2 units per second, and gravity keeps acting on top of
        // that until act zeroes the gravity scale.
        body.setLinearVelocity(0, -2f);
        // The item tag on the fixture is what launch later replaces.
        body.createFixture(bodyFixture).setUserData(ZombieGame.itemTag);

        // The fixture keeps its own copy of the shape, so the temporary shape can be freed here.
        body_shape.dispose();

        // The drawn pixel size is set separately from the physics box and does not follow from it.
        switch (type) {
            case "ataud":
                setSize(80f, 80f);
                break;
            default:
                setSize(80f, 100f);
                break;
        }

    }

    public void playSound() {
        pangSound.play();
    }

    public void act(float delta) {
        super.act(delta);
        this.elapsed += delta;

        if (this.elapsed > 100) {
            resetElapsed();
        }

        // Until launched, within 0.1 units of origin.y the body is stopped and freed from gravity
        // so it rests there. This check runs every frame.
        if (!falling && body.getPosition().y <= origin.y + 0.1) {
            body.setLinearVelocity(0, 0);
            body.setGravityScale(0f);
        }

        // While falling, a new EnableFlagTask is scheduled half a second ahead on every frame, not
        // just once.
        if (falling) {
            Timer.schedule(new EnableFlagTask(this), 0.5f);
        }

    }

    public TextureRegion getFrame() {
        // Only the caught flag picks the frame: false maps to NO_COGIDO and the falling frame,
        // true maps to COGIDO and the caught frame.
        state = getState();

        switch (state) {
            case NO_COGIDO:
                currentFrame = fallingFrame;
                break;
            case COGIDO:
                currentFrame = caughtFrame;
                break;
            default:
                currentFrame = fallingFrame;
                break;
        }

        return currentFrame;
    }

    public void setCaught(boolean caught) {
        this.caught = caught;
    }

    public void draw(Batch batch, float parentAlpha) {

        super.draw(batch, parentAlpha);

        // Body position is in world units, so multiplying by pixelsPerUnit and subtracting half
        // the size centres the sprite. For example, body x 2 with 100 pixels per unit and width 80
        // gives actor x 160.
        setPosition(body.getPosition().x * ZombieGame.pixelsPerUnit - getWidth() / 2, body.getPosition().y * ZombieGame.pixelsPerUnit - getHeight() / 2);
        batch.draw(getFrame(), getX(), getY(), getWidth(), getHeight());
    }

    /**
     * Marks the item as falling, so act no longer freezes it at the rest height. Every fixture tag
     * is replaced with nothingTag, and the body gets an upward speed of 2.
     */
    public void launch() {
        falling = true;
        for (Fixture fixture : body.getFixtureList()) {
            fixture.setUserData(ZombieGame.nothingTag);
        }
        body.setLinearVelocity(0, 2f);
    }

    public void resetElapsed() {
        elapsed = 0;
    }

    /**
     * After this the body field still refers to the destroyed body, so it must not be used again.
     */
    public void destroy() {
        world.destroyBody(body);
    }

}
