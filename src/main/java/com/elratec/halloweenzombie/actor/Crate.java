/*
 * Static, box-shaped obstacle whose fixture is tagged rocketTag and whose sprite is drawn centred
 * on its Box2D body each frame. The constructor builds the body at once, and destroy removes it
 * from the world. The active flag is only stored, through setActive.
 */
package com.elratec.halloweenzombie.actor;

import static com.elratec.halloweenzombie.ZombieGame.rocketTag;
import static com.elratec.halloweenzombie.ZombieGame.pixelsPerUnit;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.BodyDef.BodyType;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.physics.box2d.PolygonShape;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.scenes.scene2d.Actor;

public class Crate extends Actor {

    private Vector2 position;
    private TextureRegion region;
    public World world;
    private FixtureDef fixtureDef;

    private AssetManager assets;

    /**
     * Side of the drawn square in world units (0.8); the hitbox is derived from it too.
     */
    public static float size = 0.8f;
    float elapsed = 0f;

    public Body body;

    public boolean active = false;

    public Crate(World world, Vector2 initialPosition, TextureRegion textureRegion, AssetManager assets) {
        super();
        elapsed = 0f;
        this.world = world;
        this.position = initialPosition;
        this.region = textureRegion;
        this.assets = assets;
        createBody();
    }

    private void createBody() {

        BodyDef bodyDef = new BodyDef();
        bodyDef.position.set(position);
        // A static body is never moved by the simulation.
        bodyDef.type = BodyType.StaticBody;
        body = world.createBody(bodyDef);
        body.setUserData(this);

        PolygonShape shape = new PolygonShape();
        // Half-extents of size/3 and size/2 give a box about 0.53 wide and 0.8 tall, narrower than
        // the 0.8 square sprite.
        shape.setAsBox(size / 3, size / 2);

        fixtureDef = new FixtureDef();
        fixtureDef.shape = shape;

        body.createFixture(fixtureDef).setUserData(rocketTag);

        // The fixture holds its own copy of the shape, so the native shape is freed here.
        shape.dispose();
        setSize(size * pixelsPerUnit, size * pixelsPerUnit);
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    @Override
    public void act(float delta) {
        super.act(delta);
    }

    public void destroy() {
        world.destroyBody(body);
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        super.draw(batch, parentAlpha);


        // Recomputed on every draw from the body position in pixels, with a half-size offset so
        // the sprite is centred.
        setPosition(body.getPosition().x * pixelsPerUnit - getWidth() / 2,
                body.getPosition().y * pixelsPerUnit - getHeight() / 2);
        batch.draw(region, getX(), getY(), getWidth(), getHeight());
    }

}
