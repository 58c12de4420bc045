package com.elratec.halloweenzombie.actor;

import com.elratec.halloweenzombie.ZombieGame;
import com.elratec.halloweenzombie.control.CollisionListener;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.CircleShape;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.TimeUtils;
import com.badlogic.gdx.utils.Timer;

/**
 * Thrown Box2D projectile. The body does the moving; the actor only copies its position when
 * drawn.
 */
public class Projectile extends Actor {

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

    /**
     * Diameter in world units, shared by every projectile. The circle radius is size/2 = 0.15 and
     * the sprite is size*pixelsPerUnit square.
     */
    public static float size = 0.30f;

    private TextureRegion currentFrame;
    private TextureRegion flyingFrame;
    private TextureRegion destroyedFrame;

    /**
     * Elapsed time since the object was instantiated.
     */
    float stateTime = 0;

    /** Projectile creation time. */
    private long spawnTime = 0;

    /** The initial position of the projectile. */
    private Vector2 spawnPosition;

    private CollisionListener game = null;

    private String name = "";

    /** Determine if the projectile hit something. */
    boolean hit = false;

    private Vector2 velocity = null;

    public ObjectState state;

    public ObjectState previousState;

    /** Determine if the projectile is activated. */
    boolean activated = false;

    private static Timer timer = new Timer();

    /** Determine if the projectile has been destroyed. */
    private boolean destroyed = false;

    private AssetManager assets;

    /** Sound to play when the projectile explode. */
    private Sound explosionSound;

    /** Projectile origin. */
    private float originX;

    /** Projectile objective or target. */
    private float targetX;

    /**
     * Class constructor
     * @param world
     *            The world that contains our bodies and fixtures
     */
    public Projectile(AssetManager assets, Vector2 velocity, World world, CollisionListener game,
                      Vector2 spawnPosition, String name, TextureRegion flyingFrame, TextureRegion destroyedFrame,
                      float originX, float targetX) {
        this.game = game;
        this.spawnTime = TimeUtils.nanoTime();
        this.stateTime = 0f;

        this.world = world;
        this.spawnPosition = spawnPosition;
        this.originX = originX;
        this.targetX = targetX;

        this.flyingFrame = flyingFrame;
        this.destroyedFrame = destroyedFrame;
        this.name = name;

        this.velocity = velocity;
        this.assets = assets;

        // The sound must already be loaded into the AssetManager before any projectile is built,
        // or get throws.
        explosionSound = assets.get("sounds/sfx/cerebroexplosion.ogg", Sound.class);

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
        // Body user data points back to this actor.
        body.setUserData(this);

        //Now we define the shape of our body
        CircleShape circleShape = new CircleShape();
        circleShape.setRadius(size / 2);

        // Create an adapter of our body definition so box2d can create it.
        fixtureDef = new FixtureDef();
        fixtureDef.shape = circleShape;
        body.setLinearVelocity(1.0f, 1.0f);

        // Create our fixture and attach it to the body
        Fixture fixture = body.createFixture(fixtureDef);
        fixture.setUserData(ZombieGame.brainTag);

        // Box2D copies the shape into the fixture, so the shape can be released once the fixture
        // exists.
        circleShape.dispose();

        // Calculate the projectile power factor based on the target.
        float powerBoost;

        // A farther target gets a higher launch. For example, origin 2 and target 5.5 give deltaX
        // 3.5, so powerBoost is 9.5.
        float deltaX = targetX - originX;

        float powerFactor = 1;

        if ( deltaX > 5.0f) {
            powerBoost = 11.0f;
        } else if ( deltaX > 3.0f ) {
            powerBoost = 9.5f;
        } else if ( deltaX > 2.0f ) {
            powerBoost = 8.5f;
        } else if ( deltaX > 1.0f ) {
            powerBoost = 7.0f;
        } else {

            if ( originX > 6.0f ) {
                powerBoost = 5.0f;
            } else {
                powerBoost = 6.0f;
            }
        }

        // A target ahead adds ±1 to the horizontal speed, following the sign of velocity.x. A
        // target level with or behind the origin adds nothing.
        if ( deltaX > 0 ) {
            if ( velocity.x > 0 ) {
                powerFactor = 1;
            } else {
                powerFactor = -1;
            }
        } else {
            powerFactor = 0;
        }

        // Launches from beyond x = 7 get the lowest power.
        if ( originX > 7.0f ) {

            if ( deltaX < 0.0f )  {

                if ( velocity.x > 0  ) {
                    powerFactor = 0.5f;
                    powerBoost = 4.0f;
                } else {
                    powerFactor = -0.5f;
                    powerBoost = 4.0f;
                }

            } else {
                powerBoost = 4.0f;
            }

        }

        // This replaces the provisional (1, 1) velocity. With velocity.x 2 and the example above,
        // the launch is (3, 9.5).
        body.setLinearVelocity(powerFactor + velocity.x, powerBoost);
        setSize(size*ZombieGame.pixelsPerUnit, size*ZombieGame.pixelsPerUnit);
    }

    /**
     * Play the explosion sound.
     */
    public void playSound() {
        explosionSound.play();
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

        // state is refreshed in getFrame during draw, so this sees the previous draw's value. The
        // task is scheduled every frame while destroyed.
        if ( state == ObjectState.DESTRUIDO  ) {
            Timer.schedule(new ActivateProjectileTask(this), 0.1f);
        }
    }

    /**
     * Cause the projectile to explode.
     */
    public void explode(boolean value) {
        destroyed = true;
        // destroyed is set at once, so the next draw switches to destroyedFrame. value only goes
        // to SetFlagValueTask 0.2 s later.
        Timer.schedule(new SetFlagValueTask(this, value), 0.2f);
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
                body.getPosition().y*ZombieGame.pixelsPerUnit -  getHeight()/2);
        batch.draw(getFrame(stateTime), getX(), getY(), getWidth(), getHeight());
    }

    /**
     * Returns the frame for the current state, flipped to the direction of travel.
     */
    public TextureRegion getFrame(float stateTime) {
        // This is the only place state and previousState are updated.
        state = getState();

        switch (state) {
            case LANZADO:
                currentFrame = flyingFrame;
                break;

            case DESTRUIDO:
                currentFrame = destroyedFrame;
                break;

            default:
                break;
        }

        // flip changes the region object itself, so it is flipped only when its facing disagrees
        // with the x velocity. At zero x velocity the facing is kept.
        if ( body.getLinearVelocity().x < 0 && !currentFrame.isFlipX() ) {
            currentFrame.flip(true, false);
        } else if ( body.getLinearVelocity().x > 0 && currentFrame.isFlipX() ) {
            currentFrame.flip(true, false);
        }

        if ( this.stateTime > 100.0f ) {
            resetStateTime();
        }

        previousState = state;
        return currentFrame;
    }

    /**
     * Destroy the projectile.
     */
    public void removeBody() {
        // Box2D forbids this while the world is stepping, for example inside a contact callback.
        // Afterwards draw and the getters must not touch body.
        world.destroyBody(body);
    }

    public float getBodyY() {
        return body.getPosition().y;
    }

    public float getBodyX() {
        return body.getPosition().x;
    }

    public ObjectState getState() {
        if ( destroyed ) {
            return ObjectState.DESTRUIDO;
        }

        return ObjectState.LANZADO;
    }

    public void resetStateTime() {
        this.stateTime = 0f;
    }

    /**
     * Stops and destroys the projectile once it leaves the play area.
     */
    public boolean checkBounds() {
        // Play area in world units is x 0.48 to 7.55 and y 1.46 to 8.32. Both checks can fire in
        // one call. The return value is the hit flag, not the bounds result.
        if ( getBodyX() < 0.48f || getBodyX() > 7.55f ) {
            body.setLinearVelocity(0, 0);
            this.destroyed = true;
            Timer.schedule(new EnableTrappedTask(this), 0.2f);
        }

        if ( getBodyY() < 1.46f || getBodyY() > 8.32f ) {
            body.setLinearVelocity(0, 0);
            this.destroyed = true;
            Timer.schedule(new StopTask(this), 0.2f);
        }

        return hit;
    }
}
