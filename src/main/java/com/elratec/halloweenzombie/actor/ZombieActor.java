/*
 * Represents a zombie caught in a floating bubble: a dynamic Box2D circle with negative gravity
 * scale, so it drifts upward. The upward start velocity is replaced after 0.1 s by (0,
 * verticalVelocity) through a ResetVelocityTask on the zombie's own timer. State is derived from
 * the destroyed and trapped flags. draw centres the actor on the body and picks a frame for that
 * state, while act queues a state-specific task on the global Timer each frame. destroy retags the
 * fixtures and pushes the body up, and removeBody later stops the timer and deletes the body.
 */
package com.elratec.halloweenzombie.actor;

import com.elratec.halloweenzombie.ZombieGame;
import com.elratec.halloweenzombie.control.CollisionListener;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.g2d.Animation;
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

public class ZombieActor extends Actor {

	public static short groupIndex = 0;
	TextureRegion sourceRegion;
	/**
	 * buildAnimation writes both animation and its return value; reviveAnimation keeps the
	 * two-frame revive loop.
	 */
	private Animation<TextureRegion> animation, reviveAnimation;
	private final int rows = 1;
	private int frameCount = 0;
	private TextureRegion[] frames;
	private TextureRegion currentFrame;
	public Body body;
	private CollisionListener player;
	private Vector2 spawnPosition;
	private long lastTime = 0;
	public World world;
	boolean trapped = false;
	public boolean revived = false, hitByPang = false;
	public boolean pendingRemoval = false;
	public boolean finished=false;
	public ZombieState state, lastState;
	private TextureRegion trappedRegion, destroyedRegion;

	private AssetManager assets;

	/**
	 * Drawing size only: the actor is 0.45 units wide and 0.55 tall in pixels. The collision
	 * circle uses its own 0.24 radius.
	 */
	private float radius = .45f;
	private FixtureDef fixtureDef;

	/**
	 * 4, 3 and 1 seconds expressed in nanoseconds.
	 */
	private final long destroyTimeNanos = 4000000000L;
	private final long reviveTimeNanos = 3000000000L;
	private final long blinkTimeNanos = 1000000000L;

	private float initialVelocity = 0;
	/**
	 * Package-private because ResetVelocityTask reads it to set the body's velocity.
	 */
	float verticalVelocity = 0;

	float stateTime = 0;

    /**
     * A per-zombie Timer, so removeBody can stop this zombie's pending tasks without touching the
     * global Timer.
     */
    Timer timer = new Timer();

    private boolean destroyed = false;
    private boolean initialized = false;
    private long spawnTime = TimeUtils.nanoTime(); // Saves the moment this object was created.
    private Sound pangSound;


	/**
	 * createBody runs last because it needs initialVelocity and verticalVelocity. The revive sheet
	 * is split into 2 frames shown 0.5 s each.
	 */
	public ZombieActor(World world, CollisionListener player, Vector2 spawnPosition, TextureRegion trappedRegion,
                       TextureRegion reviveRegion, TextureRegion destroyedRegion, AssetManager assets, float initialVelocity, float vertVelocity) {

		this.player = player;
		lastTime = TimeUtils.nanoTime();
		stateTime = 0;
		this.world = world;
		this.spawnPosition = spawnPosition;
		this.trappedRegion = trappedRegion;
		this.destroyedRegion = destroyedRegion;
		this.initialVelocity = initialVelocity;
		this.verticalVelocity = vertVelocity;
		this.reviveAnimation = buildAnimation(reviveRegion, 0.5f, 2);
		this.assets = assets;

			this.pangSound =  assets.get("sounds/sfx/pang.ogg", Sound.class);

		createBody();
	}

	/**
	 * Splits a one-row sheet into equal-width frames using integer division. For example, a
	 * 131-pixel region with 2 columns gives two 65-pixel frames, and the last pixel column is
	 * never shown.
	 */
	private Animation buildAnimation(TextureRegion source, float interval, int columns) {

		frameCount = columns; /* The amount of sprites in the original sprite sheet. */
		sourceRegion = source;

		TextureRegion[][] regions = new TextureRegion[rows][frameCount];
		int frameWidth = sourceRegion.getRegionWidth() / columns;
		int frameHeight = sourceRegion.getRegionHeight();
		for (int i = 0; i < rows; i++) { /* This just splits the sprite sheet into multiple subregions. */
			for (int j = 0; j < frameCount; j++) {
				regions[i][j] = new TextureRegion(sourceRegion, j * frameWidth, 0, frameWidth, frameHeight);
			}

		}

		// Flattens the grid into one array in row order, which the Animation plays in sequence.
		frames = new TextureRegion[frameCount * rows];
		int index = 0;
		for (int i = 0; i < rows; i++) {
			for (int j = 0; j < frameCount; j++) {
				frames[index++] = regions[i][j];
			}
		}

		return animation = new Animation<TextureRegion>(interval, frames);

	}

	// Creates the physics body of the zombie.
	private void createBody() {
		BodyDef bdef = new BodyDef();
		bdef.position.set(spawnPosition);
		bdef.type = BodyDef.BodyType.DynamicBody;

		body = world.createBody(bdef);
		body.setUserData(this); // This is used when the player collides.

		CircleShape shape = new CircleShape();
		// Collision radius, independent of the drawn size set from radius.
		shape.setRadius(.24f);
		fixtureDef = new FixtureDef();
		fixtureDef.shape = shape;
		// Scale -0.15 applies gravity in reverse at 15 percent of its strength, so the bubble
		// floats.
		body.setGravityScale(-0.15f);
		body.setLinearVelocity(0, initialVelocity);
		body.createFixture(fixtureDef).setUserData(ZombieGame.zombieBubbleTag);
		shape.dispose();

		setSize(radius * ZombieGame.pixelsPerUnit, (radius + .1f) * ZombieGame.pixelsPerUnit);

		// After 0.1 s, the vertical velocity becomes verticalVelocity and any horizontal velocity
		// is removed.
		timer.scheduleTask(new ResetVelocityTask(this), 0.1f);
	}

	/**
	 * Each call schedules one new task on the global Timer. After destroy it schedules
	 * EnableZombieTask, in REVIVIR it schedules SetRevivedTask, and otherwise ZombieRemovalTask,
	 * so a task is queued on every frame.
	 */
	@Override
	public void act(float delta) {
		super.act(delta);

		stateTime += delta;

		if(destroyed){
			Timer.schedule(new EnableZombieTask(this), 0.3f );

		} else if(getState() == ZombieState.REVIVIR){
			Timer.schedule(new SetRevivedTask(this), 3f );

		} else  {
			Timer.schedule(new ZombieRemovalTask(this), 4f );

		}
	}

	public Body getBody() {
		return body;
	}

	/*
	 * Derives the current state from the destroyed and trapped flags.
	 */
	public ZombieState getState() {

		// destroyed wins; otherwise trapped false maps to ATRAPADO and trapped true maps to
		// REVIVIR.
		if (destroyed)
			return ZombieState.DESTRUIDO;
		else if (!trapped)
			return ZombieState.ATRAPADO;
		else
			return ZombieState.REVIVIR;

	}

	/**
	 * Centres the actor on the body in pixels before drawing the frame chosen by getFrame.
	 */
	@Override
	public void draw(Batch batch, float parentAlpha) {
		super.draw(batch, parentAlpha);

		setPosition((float) body.getPosition().x * ZombieGame.pixelsPerUnit - getWidth() / 2,
				(float) body.getPosition().y * ZombieGame.pixelsPerUnit - getHeight() / 2);

		batch.draw(getFrame(stateTime), getX(), getY(), getWidth(), getHeight());
	}

	public void destroy() {

		// From here getState returns DESTRUIDO, so draw shows destroyedRegion and act switches to
		// EnableZombieTask.
		destroyed = true;

		// Re-tagging every fixture as "nothing" makes contact handling stop treating this body as a
		// zombie. The body stays in the world until removeBody.
		for (Fixture f : body.getFixtureList()) {
			f.setUserData(ZombieGame.nothingTag);
		}
		// Sends the body straight up at 2; the reversed gravity still applies afterwards.
		body.setLinearVelocity(0, 2);

	}

	/**
	 * In REVIVIR the loop has 2 frames of 0.5 s. For example, stateTime 1.2 gives index (int)(1.2
	 * / 0.5) = 2, and 2 % 2 = 0, the first frame. The call also records state in lastState.
	 */
	public TextureRegion getFrame(float delta) {

		state = getState();
		switch (state) {

		case ATRAPADO:
			currentFrame = trappedRegion;
			break;

		case REVIVIR:
			currentFrame = reviveAnimation.getKeyFrame(stateTime, true);
			break;

		case DESTRUIDO:
			currentFrame = destroyedRegion;
			break;
		}

		if (stateTime > 100) 
			resetStateTime(); // Keeps the state time from growing without bound.

		lastState = state;
		return currentFrame;

	}

    /**
     * The timer is stopped first so a pending ResetVelocityTask cannot touch the body after it is
     * destroyed. As with any body removal, this must not run during a world step.
     */
    public void removeBody() {
        timer.stop();
        world.destroyBody(body);
    }

	public void resetStateTime() {
		stateTime = 0;
	}

	public void playPangSound() {
		pangSound.play();
	}

}
