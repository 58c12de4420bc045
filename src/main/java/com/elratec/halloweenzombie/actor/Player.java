/*
 * Platformer player actor that pairs a Box2D body with sprite animations chosen from its physical
 * state. The constructor loads the die and shot sounds, builds a body with a foot sensor, and
 * slices spriteRegions into animations. Callers drive it through moveLeft, moveRight, jump, shoot
 * and launch. act tracks the live bullet, and draw asks getFrame, which asks getState, for the
 * frame to show. Several methods swap the body for a new one at the same spot, and flags from the
 * CollisionListener and Hud are read on each decision.
 */
package com.elratec.halloweenzombie.actor;

import static com.elratec.halloweenzombie.ZombieGame.initialLives;
import static com.elratec.halloweenzombie.ZombieGame.playerFootTag;
import static com.elratec.halloweenzombie.ZombieGame.playerTag;
import static com.elratec.halloweenzombie.ZombieGame.pixelsPerUnit;

import com.elratec.halloweenzombie.control.CollisionListener;
import com.elratec.halloweenzombie.control.Hud;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.g2d.Animation;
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
import com.badlogic.gdx.scenes.scene2d.Stage;

import java.lang.reflect.Array;

public class Player extends Actor {

    public Body body;

    private FixtureDef fixtureDef;
    private boolean movingLeft = false;
    private boolean jumping = false;
    Animation<TextureRegion> animation;
    TextureRegion sourceRegion;
    TextureRegion[] frames;
    private int frameCount = 0;
    private final int rows = 1;
    public World world;
    float stateTime = 0f;
    private boolean facingLeft;
    /**
     * state is written by jump and by every getFrame call; previousState keeps the last drawn
     * state, so a falling player can stay in the jump pose.
     */
    public PlayerState state, previousState;
    private Vector2 spawnPosition;
    /**
     * Static, so the count survives a new Player being built and is shared by all instances;
     * loseLife decrements it.
     */
    public static short lives = initialLives;
    public boolean paused = false;
    /**
     * Difficulty tier of the chosen level (set by LevelSelectScreen); Hud sizes its progress bar by it.
     */
    public static int levelNumber;
    public boolean shooting = false;
    private Vector2 shotPosition;
    private CollisionListener controller;
    /**
     * True from shoot until the bullet moves more than 0.35 units away or hits; while it is true,
     * getState reports FIRE.
     */
    private boolean aiming = false;
    /**
     * The latest bullet spawned by shoot; act removes its body and actor.
     */
    private WalkingEnemy bullet = null;
    private boolean shotFired = false;

    Animation<TextureRegion> fireAnimation;
    Animation<TextureRegion> idleAnimation;
    Animation<TextureRegion> runAnimation;
    Animation<TextureRegion> jumpAnimation;
    TextureRegion bulletRegion;
    Animation<TextureRegion> deadAnimation;
    Animation<TextureRegion> rocketAnimation;
    private TextureRegion[] spriteRegions;
    private Stage stage;
    private Hud input;
    private boolean movingRight = false;
    /**
     * This class never sets it true. While it is true, getState returns COHETE, and setPaused and
     * shoot rebuild the body and then clear it.
     */
    public boolean grounded = false;
    public boolean hasRocket = false;
    private boolean dying = false;
    /**
     * Set by getFrame once the death animation has played out: 8 frames at 0.2 s, so 1.6 s after
     * it starts.
     */
    public boolean dead = false;
    private boolean soundPlayed = false;

    public Player(World world, CollisionListener controller, Stage stage, TextureRegion[] spriteRegions, Vector2 position, boolean flip, Hud input, boolean hasRocket, AssetManager assetManager) {
        super();

        // finishLoading blocks until every queued asset is loaded, so a missing sound is loaded
        // synchronously here.
        if (!assetManager.isLoaded("sounds/sfx/die.ogg")) {
            assetManager.load("sounds/sfx/die.ogg", Sound.class);
            assetManager.finishLoading();
        }
        dieSound = assetManager.get("sounds/sfx/die.ogg", Sound.class);

        if (!assetManager.isLoaded("sounds/sfx/shot.ogg")) {
            assetManager.load("sounds/sfx/shot.ogg", Sound.class);
            assetManager.finishLoading();
        }
        shotSound = assetManager.get("sounds/sfx/shot.ogg", Sound.class);

        this.controller = controller;
        this.stage = stage;
        this.spriteRegions = spriteRegions;
        this.spawnPosition = position;
        this.input = input;
        this.hasRocket = hasRocket;
        state = PlayerState.STANDING;
        previousState = state;
        stateTime = 0;
        // Only the flag is set here; the frame itself is flipped later, in getFrame.
        setFacingLeft(flip);

        shooting = false;

        this.world = world;
        // act, draw and the move methods all read body, so it must exist before any of them runs.
        createBody();

        // spriteRegions is read by index: 0 fire, 1 idle, 2 run, 3 jump, 4 bullet, 5 rocket, 6
        // death. Index 6 is always read, so the array needs at least seven entries.
        fireAnimation = buildAnimation(spriteRegions[0], 0.05f, 4);
        idleAnimation = buildAnimation(spriteRegions[1], 0.09f, 12);
        runAnimation = buildAnimation(spriteRegions[2], 0.099f, 8);
        jumpAnimation = buildAnimation(spriteRegions[3], 0.09f, 8);

        this.bulletRegion = spriteRegions[4];

        this.deadAnimation = buildAnimation(spriteRegions[6], 0.2f, 8);
        // rocketAnimation stays null unless hasRocket is true.
        if (hasRocket)
            this.rocketAnimation = buildAnimation(spriteRegions[5], 0.09f, 6);
    }

    /**
     * Splits a one-row strip into columns equal frames and returns a new Animation; a 960-pixel
     * idle strip with 12 columns gives 80-pixel frames. Each call overwrites the shared
     * frameCount, sourceRegion, frames and animation fields, so they hold the last strip built.
     */
    private Animation buildAnimation(TextureRegion textureRegion, float frameDuration, int columns) {
        this.frameCount = columns;
        sourceRegion = textureRegion;
        TextureRegion[][] tempFrames =
                (TextureRegion[][]) Array.newInstance(TextureRegion.class, rows, columns);
        int frameWidth = sourceRegion.getRegionWidth() / columns;
        int frameHeight = sourceRegion.getRegionHeight();
        for (int y = 0; y < rows; y++) {
            for (int x = 0; x < frameCount; x++) {
                tempFrames[y][x] = new TextureRegion(sourceRegion, x * frameWidth, y * 0,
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


    /**
     * Builds the body at spawnPosition with two fixtures: a solid six-point hitbox and a foot
     * sensor.
     */
    private void createBody() {

        BodyDef bodyDef = new BodyDef();
        bodyDef.position.set(spawnPosition);
        bodyDef.type = BodyType.DynamicBody;
        body = world.createBody(bodyDef);
        body.setUserData(this);

        PolygonShape shape = new PolygonShape();
        // Hexagon 0.2 wide and 0.84 tall, centred on the body, with the bottom corners cut from x
        // ±0.1 at y -0.39 to x ±0.08 at y -0.42.
        hitboxPoints[0] = new Vector2(-(0.8f / 10f), -0.42f);
        hitboxPoints[1] = new Vector2(-(1f / 10f), -0.39f);
        hitboxPoints[2] = new Vector2(-(1f / 10f), 0.42f);
        hitboxPoints[3] = new Vector2((1f / 10f), 0.42f);
        hitboxPoints[4] = new Vector2((1f / 10f), -0.39f);
        hitboxPoints[5] = new Vector2((0.8f / 10f), -0.42f);
        shape.set(hitboxPoints);

        fixtureDef = new FixtureDef();
        fixtureDef.shape = shape;
        // The same def, friction included, is reused for the sensor below; only isSensor changes.
        fixtureDef.friction = 6f;

        body.createFixture(fixtureDef).setUserData(playerTag);

        // thin sensor under the feet
        shape.setAsBox((0.8f / 10f), 0.01f, new Vector2(0.0f, -0.42f), 0.0f);
        // setAsBox replaces the hexagon in the same shape object. The sensor spans x ±0.08 and y
        // -0.43 to -0.41, straddling the hitbox floor.
        fixtureDef.shape = shape;
        // A sensor reports contacts but exerts no force, so it can detect ground without changing
        // how the player rests on it.
        fixtureDef.isSensor = true;

        body.createFixture(fixtureDef).setUserData(playerFootTag);

        shape.dispose();
        // The sprite is 0.8 by 1.05 units, far wider than the 0.2-unit hitbox.
        setSize(0.8f * pixelsPerUnit, 1.05f * pixelsPerUnit);
    }

    /**
     * Replaces the body at its current position with an identical one. The new body starts at zero
     * velocity, so calling this cancels any motion. The old body is destroyed only when the world
     * is not locked in a step.
     */
    private void recreateBody() {
        Vector2 position = new Vector2();
        position = body.getPosition();

        if (!world.isLocked())
            world.destroyBody(body);

        BodyDef bodyDef = new BodyDef();
        bodyDef.position.set(position);
        bodyDef.type = BodyType.DynamicBody;
        body = world.createBody(bodyDef);
        body.setUserData(this);

        PolygonShape shape = new PolygonShape();
        hitboxPoints[0] = new Vector2(-(0.8f / 10f), -0.42f);
        hitboxPoints[1] = new Vector2(-(1f / 10f), -0.39f);
        hitboxPoints[2] = new Vector2(-(1f / 10f), 0.42f);
        hitboxPoints[3] = new Vector2((1f / 10f), 0.42f);
        hitboxPoints[4] = new Vector2((1f / 10f), -0.39f);
        hitboxPoints[5] = new Vector2((0.8f / 10f), -0.42f);
        shape.set(hitboxPoints);

        fixtureDef = new FixtureDef();
        fixtureDef.shape = shape;
        fixtureDef.friction = 6f;

        body.createFixture(fixtureDef).setUserData(playerTag);

        shape.setAsBox((0.8f / 10f), 0.01f, new Vector2(0.0f, -0.42f), 0.0f);
        fixtureDef.shape = shape;
        fixtureDef.isSensor = true;

        body.createFixture(fixtureDef).setUserData(playerFootTag);

        shape.dispose();
    }

    @Override
    public void act(float delta) {
        super.act(delta);

        // stateTime drives every animation; it is reset only when the death animation starts.
        stateTime += delta;

        if (shooting && bullet != null) {
            // Beyond 0.35 units in either direction the fire pose ends, though the bullet keeps
            // flying.
            if (bullet.distanceFromX(getBodyX()) > 0.35f || bullet.distanceFromX(getBodyX()) < -0.35f) {
                aiming = false;
            }
            // Beyond 1 unit, or on a hit the controller reports, the bullet's body and actor are
            // both removed. A distance of 0.5 ends aiming only, while 1.2 removes the bullet.
            if (bullet.distanceFromX(getBodyX()) > 1f || bullet.distanceFromX(getBodyX()) < -1f || controller.getBulletHit()) {
                shooting = false;
                bullet.removeBody();
                bullet.remove();
                if (controller.getBulletHit()) {
                    // Clears the controller's hit flag so the next shot isn't ended at once.
                    controller.resetBulletHit();
                    aiming = false;
                }
            }
        }
    }

    public float getBodyX() {
        return body.getPosition().x;
    }

    public float getBodyY() {
        return body.getPosition().y;
    }

    public Body getBody() {
        return body;
    }

    public void setDying(boolean dying) {
        this.dying = dying;
    }

    public boolean isDying() {
        return dying;
    }

    public void jump() {
        if (paused)
            return;
        // Grounded jump: vertical speed 1.2. Horizontal speed is kept when neither move flag is
        // set, becomes 0.5 when moving right and -0.5 when moving left.
        if (grounded) {
            if (grounded) {
                if (!movingLeft) {
                    if (!movingRight) {
                        body.setLinearVelocity(body.getLinearVelocity().x, 1.2f);
                    } else {
                        body.setLinearVelocity(0.5f, 1.2f);
                    }
                } else {
                    body.setLinearVelocity(-0.5f, 1.2f);
                }
            }
        } else if (state != PlayerState.JUMPING && controller.getOnPlatform()) {
            // Off the ground but on a platform and not already jumping, the jump is stronger (5)
            // with no sideways speed. Setting JUMPING blocks a repeat until getFrame recomputes
            // the state.
            body.setLinearVelocity(0f, 5f);
            state = PlayerState.JUMPING;
        }
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        super.draw(batch, parentAlpha);

        // Height is divided by 2.25 rather than 2, so the sprite sits lower: at 1.05 units high
        // its bottom is about 0.47 units below the body centre, just under the 0.42 hitbox floor.
        setPosition(body.getPosition().x * pixelsPerUnit - getWidth() / 2,
                body.getPosition().y * pixelsPerUnit - getHeight() / 2.25f);
        // getFrame also updates state, facing and the dead flag, so drawing is what advances them.
        batch.draw(getFrame(stateTime), getX(), getY(), getWidth(), getHeight());
    }

    /**
     * Besides storing paused, this rebuilds a grounded body (dropping its velocity) and plays the
     * die sound the first time it is called. soundPlayed is never cleared, so later calls are
     * silent.
     */
    public void setPaused(boolean paused) {
        if (grounded) {
            recreateBody();
            grounded = false;
        }
        if (!soundPlayed) {
            soundPlayed = true;
            dieSound.play();
        }
        this.paused = paused;
    }

    public short getLives() {
        return lives;
    }

    /**
     * Checks run in priority order: dying gives DEAD, then aiming gives FIRE, then grounded gives
     * COHETE; only an ungrounded player reaches the movement checks. Rising at vy 0.5 after jump
     * set JUMPING returns JUMPING. Falling with previousState JUMPING and off any platform also
     * stays JUMPING.
     */
    public PlayerState getState() {

        if (!dying) {
            if (!aiming) {
                if (!grounded) {
                    if (body.getLinearVelocity().y > 0 && state == PlayerState.JUMPING ||
                            body.getLinearVelocity().y < 0 && previousState == PlayerState.JUMPING && !controller.getOnPlatform()) {
                        return PlayerState.JUMPING;
                    } else if (body.getLinearVelocity().x != 0 && controller.getOnPlatform() && !controller.getOnMovingPlatform()) {
                        return PlayerState.RUNNING;
                    } else if (controller.getOnPlatform() && controller.getOnMovingPlatform() && (input.isLeftHeld() || input.isRightHeld() || movingLeft || movingRight)) {
                        return PlayerState.RUNNING;
                    } else if (body.getLinearVelocity().y < 0 && !controller.getOnPlatform()) {
                        return PlayerState.STANDING;
                    } else {
                        return PlayerState.STANDING;
                    }
                } else {
                    return PlayerState.COHETE;
                }
            } else {
                return PlayerState.FIRE;
            }
        } else {
            return PlayerState.DEAD;
        }
    }

    /**
     * Replaces the body with a plain 0.48 by 0.52 box at the same position and zero velocity. The
     * new body has no foot sensor, and the drawn size is unchanged.
     */
    public void createSmallBody() {
        {
            Vector2 position = new Vector2();
            position = body.getPosition();

            if (!world.isLocked())
                world.destroyBody(body);

            BodyDef bodyDef = new BodyDef();
            bodyDef.position.set(position);
            bodyDef.type = BodyType.DynamicBody;
            body = world.createBody(bodyDef);
            body.setUserData(this);

            PolygonShape shape = new PolygonShape();
            shape.setAsBox(0.24f, 0.26f);

            fixtureDef = new FixtureDef();
            fixtureDef.shape = shape;
            fixtureDef.friction = 6f;

            body.createFixture(fixtureDef).setUserData(playerTag);


            shape.dispose();
        }
    }

    /**
     * Sets x speed to -2 and keeps y. When the controller reports a left contact or the player
     * standing on top of something, the move happens only on a column top or while grounded;
     * otherwise it always happens. moveRight mirrors this with +2.
     */
    public void moveLeft() {
        if (paused)
            return;
        if (controller.getTouchingLeft() || controller.getPlayerOnTop() || controller.getOnMovingTop()) {
            if (controller.getOnColumnTop()) {
                body.setLinearVelocity(new Vector2(-2f, body.getLinearVelocity().y));
            } else if (grounded) {
                body.setLinearVelocity(new Vector2(-2f, body.getLinearVelocity().y));
            }
        } else {
            body.setLinearVelocity(new Vector2(-2f, body.getLinearVelocity().y));
        }
    }

    public boolean isFacingLeft() {
        return facingLeft;
    }

    public TextureRegion getFrame(float time) {

        TextureRegion frame = null;
        // state is recomputed before use, so a JUMPING set by jump is read by getState once and
        // then replaced.
        state = getState();

        // launch sets this one-shot flag, so the next frame shows the jump pose whatever getState
        // decided.
        if (launched) {
            launched = false;
            state = PlayerState.JUMPING;
        }

        switch (state) {
            case RUNNING:
                frame = runAnimation.getKeyFrame(stateTime, true);
                jumping = false;
                break;
            case JUMPING:
                // Non-looping: the last jump frame holds once stateTime passes 8 × 0.09 = 0.72 s.
                frame = jumpAnimation.getKeyFrame(stateTime, false);
                jumping = true;
                break;
            case FIRE:
                frame = fireAnimation.getKeyFrame(stateTime, false);
                break;
            case DEAD:
                // stateTime is zeroed once at death, so the death strip starts from its first
                // frame.
                if (!deathStarted) {
                    deathStarted = true;
                    stateTime = 0;
                }
                frame = deadAnimation.getKeyFrame(stateTime, false);
                if (deadAnimation.isAnimationFinished(stateTime)){
                    dead = true;
                }
                break;
            case COHETE:
                frame = rocketAnimation.getKeyFrame(stateTime, true);
                jumping = false;
                break;
            case FALLING:
            case STANDING:
                frame = idleAnimation.getKeyFrame(stateTime, true);
                jumping = false;
                break;
        }

        // flip changes the shared TextureRegion itself, so the flip persists across calls. A frame
        // is flipped when moving left with left input, or when facingLeft is false. It is
        // unflipped when moving right with right input, or when facingLeft is true. A flipped
        // frame therefore pairs with facingLeft false, the case in which shoot fires on the -x
        // side.
        if ((body.getLinearVelocity().x < 0 && (input.isLeftHeld() || movingLeft) || !isFacingLeft()) && !frame.isFlipX()) {
            frame.flip(true, false);
            setFacingLeft(false);
        } else if ((body.getLinearVelocity().x > 0 && (input.isRightHeld() || movingRight) || isFacingLeft()) && frame.isFlipX()) {
            frame.flip(true, false);
            setFacingLeft(true);
        }

        // getState reads this on the next call, so a falling jump keeps the jump pose.
        previousState = state;
        return frame;
    }

    public void destroyBody() {
        world.destroyBody(body);
    }

    public void loseLife() {
        // Decrements the static count shared by every Player, with no floor at zero.
        lives--;
    }

    public boolean isRising() {
        return body.getLinearVelocity().y > 0;
    }

    /**
     * Does nothing while the controller reports the player hurt. Otherwise it spawns a bullet 0.1
     * below the body centre and 0.2 units to one side: -x with "izquierda" when facingLeft is
     * false, +x with "derecha" otherwise. The bullet is added to the stage.
     */
    public void shoot() {
        if (controller.getPlayerHurt()) {
            return;
        }
        String direction;

        if (!isFacingLeft()) {
            shotPosition = new Vector2(getBodyX() - 0.2f, getBodyY() - 0.1f);
        } else {
            shotPosition = new Vector2(getBodyX() + 0.2f, getBodyY() - 0.1f);
        }

        direction = (!isFacingLeft() ? "izquierda" : "derecha");
        shooting = true;
        aiming = true;
        shotFired = true;
        bullet = new WalkingEnemy(world, shotPosition, direction, bulletRegion);
        stage.addActor(bullet);

        // A grounded body is rebuilt, which stops its motion; grounded is then cleared in either
        // case.
        if (grounded) {
            recreateBody();
        }

        grounded = false;
    }

    public boolean isJumping() {
        return jumping;
    }

    public void setFacingLeft(boolean facingLeft) {
        this.facingLeft = facingLeft;
    }

    public void moveRight() {
        if (paused)
            return;
        if (controller.getTouchingRight() || controller.getPlayerOnTop() || controller.getOnMovingTop()) {
            if (controller.getOnColumnTop()) {
                body.setLinearVelocity(new Vector2(2f, body.getLinearVelocity().y));
            } else if (grounded) {
                body.setLinearVelocity(new Vector2(2f, body.getLinearVelocity().y));
            }
        } else {
            body.setLinearVelocity(new Vector2(2f, body.getLinearVelocity().y));
        }
    }

    /**
     * Sets an upward speed with zero sideways speed; the launched flag forces the jump frame on
     * the next draw.
     */
    public void launch(float speed) {
        launched = true;
        body.setLinearVelocity(0, speed);
    }

    /**
     * Reused by createBody and recreateBody; each call fills all six points before shape.set reads
     * them.
     */
    private Vector2[] hitboxPoints = new Vector2[6];
    /**
     * Ensures the death reset of stateTime happens only once.
     */
    private boolean deathStarted = false;
    private boolean exploded = false;
    private boolean launched = false;
    private Sound dieSound, shotSound;
}
