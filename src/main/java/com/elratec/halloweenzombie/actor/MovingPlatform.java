package com.elratec.halloweenzombie.actor;

import com.elratec.halloweenzombie.ZombieGame;
import com.elratec.halloweenzombie.control.CollisionListener;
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
 * Kinematic platform that moves between two bounds and drops once when paused.
 */
public class MovingPlatform extends Actor {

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

    float elapsed = 0f;

    /** Platform starting position. */
    private Vector2 spawnPosition;

    private CollisionListener game;

    /** Current speed; its sign gives the moving direction. */
    private float speed = -0.5f;

    private String direction;

    private float minBound;

    private float maxBound;

    private float width;

    private float height;

    private boolean flag = false;

    private boolean initialized = false;

    private boolean paused = false;

    private boolean loop = false;

    private boolean falling = false;

    /**
     * Class constructor
     * @param world
     *            The world that contains our bodies and fixtures
     */
    public MovingPlatform(World world, Vector2 spawnPoint, float minBound, float maxBound, float width, float height,
                          String direction, TextureRegion frame, CollisionListener game, float speed, boolean loop) {

        this.minBound = minBound;
        this.maxBound = maxBound;
        this.direction = direction;

        this.width = width;
        this.height = height;
        this.elapsed = 0;

        this.world = world;
        this.spawnPosition = spawnPoint;

        this.frame = frame;
        this.game = game;

        this.speed = speed;
        this.loop = loop;

        // The body needs to be defined as a Box2D item,
        // so we can collide with it
        createBody();
    }

    private void createBody() {
        //First we create a body definition
        BodyDef bodyDef = new BodyDef();
        //We set the body position
        bodyDef.position.set(spawnPosition);
        //We set our body type
        bodyDef.type = BodyDef.BodyType.KinematicBody;
        //We create our body in box2d world
        body = world.createBody(bodyDef);
        body.setUserData(this);

        PolygonShape dynamicBox = new PolygonShape();

        dynamicBox.setAsBox(width / 2f, height / 2f);

        // Create an adapter of our body definition so box2d can create it.
        fixtureDef = new FixtureDef();
        fixtureDef.shape = dynamicBox;
        fixtureDef.isSensor = false;

        // Create our fixture and attach it to the body
        Fixture fixture = body.createFixture(fixtureDef);
        fixture.setUserData(ZombieGame.movingPlatformTag);

        // Reuses the shape for a 0.03 by 0.3 sensor on the left edge, 0.01 below centre. This
        // works because the first fixture already copied the shape.
        dynamicBox.setAsBox(0.015f, 0.15f, new Vector2(-width / 2.0f, -0.01f), 0.0f);

        // Create an adapter of our body definition so box2d can create it.
        fixtureDef.shape = dynamicBox;
        fixtureDef.isSensor = true;

        // Create our fixture and attach it to the body
        fixture = body.createFixture(fixtureDef);
        fixture.setUserData(ZombieGame.movingPlatformStopsTag);

        // Matching sensor on the right edge.
        dynamicBox.setAsBox(0.015f, 0.15f, new Vector2(width / 2.0f, -0.01f), 0f);

        // Create an adapter of our body definition so box2d can create it.
        fixtureDef.shape = dynamicBox;
        fixtureDef.isSensor = true;

        // Create our fixture and attach it to the body
        fixture = body.createFixture(fixtureDef);
        fixture.setUserData(ZombieGame.movingPlatformStopsTag);

        dynamicBox.dispose();

        // Starts moving vertically whatever the direction; for "derecha", act replaces this on the
        // first frame.
        body.setLinearVelocity(0, speed);
        setSize(width * ZombieGame.pixelsPerUnit, height * ZombieGame.pixelsPerUnit);
    }

    public float getBodyY() {
        return body.getPosition().y;
    }
    /**
     * Here well move the movement, animation and other objets that need to be updated. At then end, we update the object in the super function.
     * @param delta
     *          Delta time since last call
     */
    @Override
    public void act(float delta) {
        super.act(delta);
        elapsed += delta;

        // The fall at 3 units/s starts once. Because falling is never cleared, a second pause
        // keeps the last velocity instead of falling again.
        if ( paused && !falling ) {
            // A paused platform starts falling once.
            falling = true;
            body.setLinearVelocity(0, -3f);
        } else if ( !paused ) {
            // Move the platform according to direction.
            if (direction.compareTo("arriba") != 0 ) {
                if (direction.compareTo("derecha") == 0) {
                    // Reverses while outside [minBound, maxBound]. With speed 0.5 and bounds 2 to
                    // 4, it turns back after passing x 4.
                    if ((getBodyX() < minBound) || (getBodyX() > maxBound)) {
                        speed *= -1;
                    }
                    body.setLinearVelocity(speed, 0);
                }
            } else {
                // Vertically, minBound is the top and maxBound the bottom. For example, 5 and 2
                // bounce between y 2 and y 5.
                if ((getBodyY() > minBound) || (getBodyY() < maxBound)) {
                    speed *= -1;
                }
                body.setLinearVelocity(0, speed);
            }
        }
    }

    public float getBodyX() {
        return body.getPosition().x;
    }

    public boolean isLoop() {
        return loop;
    }

    public void setPaused(boolean value) {
        paused = value;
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
        batch.draw(frame, getX(), getY(), getWidth(), getHeight());
    }

    /**
     * Box2D forbids this during a world step; afterwards draw and the getters must not run.
     */
    public void removeBody() {
        world.destroyBody(body);
    }
}
