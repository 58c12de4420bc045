package com.elratec.halloweenzombie.actor;

import com.elratec.halloweenzombie.ZombieGame;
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

/**
 * Enemy that walks sideways at a constant 3 units/s, with gravity switched off.
 */
public class WalkingEnemy extends Actor {

    /**
     * The world that contains our bodies and fixtures
     */
    public World world;

    /**
     * Our defined body
     */
    public Body body;

    /**
     * Our defined fixture
     */
    private FixtureDef fixtureDef;

    private TextureRegion frame;

    /**
     * Object texture.
     */
    private TextureRegion texture;

    private String direction;

    public static float size = 0.6f;

    /**
     * Elapsed time since the object was instantiated.
     */
    float stateTime = 0;

    private boolean active = false;

    /** Enemy starting position. */
    private Vector2 spawnPosition;

    /** Horizontal speed of the enemy. */
    private float speed = 3f;

    /**
     * Class constructor
     * @param world
     *            The world that contains our bodies and fixtures
     */
    public WalkingEnemy(World world, Vector2 spawnPoint, String direction, TextureRegion frame) {
        this.direction = direction;
        this.stateTime = 0;

        this.world = world;
        this.spawnPosition = spawnPoint;

        this.frame = frame;
        this.texture = frame;

        // The body needs to be defined as a Box2D item, so we can collide with it
        createBody();
    }

    private void createBody() {
        //First we create a body definition
        BodyDef bodyDef = new BodyDef();
        //We set the body position
        bodyDef.position.set(spawnPosition);
        //We set our body type
        bodyDef.type = BodyDef.BodyType.DynamicBody;
        //We create our body in box2d world
        body = world.createBody(bodyDef);
        body.setUserData(this);

        PolygonShape dynamicBox = new PolygonShape();

        // Half-extents 0.6/8.2 ≈ 0.073 and 0.6/3.9 ≈ 0.154 give a body about 0.146 wide and 0.308
        // tall.
        dynamicBox.setAsBox(size / 8.2f, size / 3.90f);

        // Create an adapter of our body definition so box2d can create it.
        fixtureDef = new FixtureDef();
        fixtureDef.shape = dynamicBox;
        // With zero gravity scale the enemy stays at spawn height and is moved only by its
        // velocity.
        body.setGravityScale(0);

        // Create our fixture and attach it to the body
        Fixture fixture = body.createFixture(fixtureDef);
        fixture.setUserData(ZombieGame.bulletTag);

        dynamicBox.dispose();

        // Any direction other than "derecha", including unknown strings, walks left.
        if ( direction.compareTo("derecha") != 0 ) {
            body.setLinearVelocity(-speed, 0.0f);
        } else {
            body.setLinearVelocity(speed, 0.0f);
        }

        // texture is the same object as the frame passed in, so this flip changes that region for
        // everyone holding it.
        if ( (body.getLinearVelocity().x < 0 || direction.compareTo("izquierda") == 0) && !texture.isFlipX() ) {
            texture.flip(true, false);
        } else if ( (body.getLinearVelocity().x > 0 || direction.compareTo("derecha") == 0) && texture.isFlipX() ) {
            texture.flip(true, false);
        }

        // Width 0.6/4.1 ≈ 0.146 matches the body. Height 0.6/1.7*1.2 ≈ 0.424 is taller than the
        // 0.308 body.
        setSize(size / 4.1f * ZombieGame.pixelsPerUnit, (size / 1.70f) * 1.2f *  ZombieGame.pixelsPerUnit);

    }

    /**
     * Here well move the movement, animation and other objets that need to be updated. At then end, we update the object in the super function.
     * @param delta
     *          Delta time since last call
     */
    @Override
    public void act(float delta) {
        super.act(delta);
        stateTime += delta;
    }
    public float getBodyX() {
        return body.getPosition().x;
    }

    /**
     * Positive when the enemy is to the right of value, negative when it is to the left.
     */
    public float distanceFromX(float value) {
        return getBodyX() - value;
    }

    /**
     * Box2D forbids this during a world step; afterwards draw must not run.
     */
    public void removeBody() {
        world.destroyBody(body);
    }

    /**
     * Here we draw the object
     * @param batch A SpriteBatch to draw our object
     * @param parentAlpha Original opacity from the screen
     */
    @Override
    public void draw(Batch batch, float parentAlpha) {
        super.draw(batch, parentAlpha);

        //We set the position of our actor and well draw the body sprite on top of it
        setPosition(body.getPosition().x*ZombieGame.pixelsPerUnit - getWidth()/2,
                body.getPosition().y*ZombieGame.pixelsPerUnit -  getHeight()/2.2f);

        batch.draw(texture, getX(), getY(), getWidth(), getHeight());
    }
}
