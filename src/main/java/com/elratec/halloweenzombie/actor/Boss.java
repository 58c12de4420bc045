/*
 * Flying enemy actor backed by a gravity-free Box2D circle body. The constructor slices a
 * three-frame strip into a looping animation and then creates the body at the start position. Each
 * act call advances the animation time and queues a RepeatTask on the boss's own Timer. aimAt sets
 * the body's velocity toward a target, and draw places the sprite over the body's physics position
 * every frame. removeBody stops that Timer before destroying the body.
 */
package com.elratec.halloweenzombie.actor;

import static com.elratec.halloweenzombie.ZombieGame.pumpkinTag;
import static com.elratec.halloweenzombie.ZombieGame.pixelsPerUnit;

import com.elratec.halloweenzombie.ZombieGame;
import com.elratec.halloweenzombie.control.CollisionListener;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.BodyDef.BodyType;
import com.badlogic.gdx.physics.box2d.CircleShape;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.Timer;

import java.lang.reflect.Array;

public class Boss extends Actor {

    /**
     * Diameter in world units, shared by all bosses: the circle radius is half of it, and the
     * drawn square has the same side scaled by pixelsPerUnit.
     */
    public static float size = ZombieGame.widthUnit / 10;

    private TextureRegion[] frames;
    private TextureRegion currentFrame;
    private Animation<TextureRegion> animation;

    private final int maxBounces = 1;
    float stateTime;
    private int frameCount=0;
    TextureRegion region;
    public Body body;

    private FixtureDef fixtureDef;
    private boolean expired;
    public World world;
    private Vector2 origin;
    private Animation<TextureRegion> flyAnimation;
    private AssetManager assets;
    float lifespan;
    Timer timer;
    private CollisionListener owner;
    Player player;

    public Boss(World world, CollisionListener owner, Vector2 initialPosition, TextureRegion textureRegion, AssetManager assets, Player player) {
        super();
        expired = false;
        stateTime = 0f;
        // Delay in seconds given to each RepeatTask that act schedules.
        lifespan = 3f;
        timer = new Timer();
        this.owner = owner;
        this.stateTime = 0;

        this.world = world;
        this.origin = initialPosition;
        // Three columns at 0.3 s per frame, so one full loop takes 0.9 s.
        flyAnimation = buildAnimation(textureRegion, 0.3f, 3);

        this.assets = assets;

        // createBody reads origin and world, so both must be assigned before this call.
        createBody();
        this.player = player;
    }

    /**
     * Cuts a single-row strip into equal-width frames, and integer division drops any leftover
     * pixels: a 301-pixel-wide region with 3 columns gives 100-pixel frames at x 0, 100 and 200.
     * The results are also stored in frameCount, region, frames and animation.
     */
    private Animation buildAnimation(TextureRegion textureRegion, float frameDuration, int columns) {
        this.frameCount = columns;
        region = textureRegion;
        final int rows = 1;
        TextureRegion[][] tempFrames =
                (TextureRegion[][]) Array.newInstance(TextureRegion.class, rows, columns);
        int frameWidth = region.getRegionWidth() / columns;
        int frameHeight = region.getRegionHeight();
        for (int y = 0; y < rows; y++) {
            for (int x = 0; x < frameCount; x++) {
                tempFrames[y][x] = new TextureRegion(region, x * frameWidth, y * 0,
                        frameWidth, frameHeight);
            }
        }
        frames = new TextureRegion[rows * frameCount];
        int index = 0;
        for (int y = 0; y < rows; y++) {
            for (int x = 0; x < frameCount; x++) {
                frames[index++] = tempFrames[y][x];
            }
        }

        animation = new Animation<>(frameDuration, frames);
        return animation;
    }

    private void createBody() {

        BodyDef bodyDef = new BodyDef();
        bodyDef.position.set(origin);
        bodyDef.type = BodyType.DynamicBody;
        body = world.createBody(bodyDef);
        // Lets code that holds only the body get back to this actor.
        body.setUserData(this);

        CircleShape shape = new CircleShape();
        shape.setRadius(size / 2);

        fixtureDef = new FixtureDef();
        fixtureDef.shape = shape;

        // With gravity scale 0 the boss moves only by the velocity that aimAt sets.
        body.setGravityScale(0);
        // The fixture's user data is pumpkinTag, while the actor itself sits on the body.
        body.createFixture(fixtureDef).setUserData(pumpkinTag);

        // Box2D copies the shape into the fixture, so the native shape can be freed here.
        shape.dispose();
        setSize(size * pixelsPerUnit, size * pixelsPerUnit);
    }

    @Override
    public void act(float delta) {
        super.act(delta);

        stateTime += delta;
        // Resetting after 100 s restarts the looping animation at frame 0 and stops the float from
        // growing without bound.
        if (stateTime > 100) {
            resetStateTime();
        }
        // This runs on every act call, so a new RepeatTask with a 3 s delay is queued every frame.
        timer.scheduleTask(new RepeatTask(this), lifespan);
    }

    /**
     * Sets a speed of 2 units per second toward target. From (0,0) to (3,4) the unit direction is
     * (0.6,0.8) and the velocity is (1.2,1.6). If target equals the body position, nor leaves the
     * zero vector unchanged and the boss stops.
     */
    public void aimAt(Vector2 target) {
        Vector2 direction = new Vector2(
                target.x - body.getPosition().x,
                target.y - body.getPosition().y
        ).nor();

        Vector2 velocity = new Vector2(direction.x * 2f, direction.y * 2f);
        body.setLinearVelocity(velocity);
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        super.draw(batch, parentAlpha);


        // Looping lookup: at stateTime 1.0 s the frame index is floor(1.0/0.3) = 3, and 3 mod 3 =
        // 0, the first frame.
        currentFrame = flyAnimation.getKeyFrame(stateTime, true);


        // Converts the body centre from world units to pixels and subtracts half the actor size,
        // so the sprite is centred on the body.
        setPosition(body.getPosition().x * pixelsPerUnit - getWidth() / 2,
                body.getPosition().y * pixelsPerUnit - getHeight() / 2);
        batch.draw(currentFrame, getX(), getY(), getWidth(), getHeight());
    }

    public void removeBody() {
        // Stopping this boss's Timer keeps queued tasks from firing once the body is gone.
        timer.stop();
        world.destroyBody(body);
    }

    public void resetStateTime() {
        stateTime = 0;
    }
}
