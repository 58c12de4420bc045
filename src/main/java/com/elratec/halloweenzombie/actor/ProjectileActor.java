/*
 * Represents a thrown projectile as a dynamic Box2D circle with no gravity, moving sideways at 2
 * units per second in the given direction. Every frame, draw centres the actor on the body and
 * shows the flying or destroyed frame, flipped to face the way it travels. setDestroyed switches
 * the derived state to DESTRUIDO and schedules a ProjectileDestroyTask 0.2 s later. From then on,
 * act queues a ProjectileSoundTask each frame, and the soundPlayed flag lets only the first one
 * play.
 */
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
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.TimeUtils;
import com.badlogic.gdx.utils.Timer;

/*
    This class defines the physics body of the projectile
     and the methods for rendering and drawing it
 */

public class ProjectileActor extends Actor {

	/**
	 * Fetched from the AssetManager in the constructor, so this sound must already be loaded or
	 * get throws.
	 */
	private Sound explodeSound=null;

	private long spawnTime = 0;

	private FixtureDef fixtureDef;

	private Vector2 spawnPosition;

	public ObjectState state;

	public ObjectState visualState;

	float stateTime = 0;

	private TextureRegion destroyedFrame, flyingFrame, currentFrame;

	public Body body;

	private CollisionListener owner = null;

	private float speed, initialSpeed;

	private static Timer timer = new Timer();

	private String direction = "";

	/**
	 * Read through isHit; package-private so other classes in this package can set it.
	 */
	boolean hit =false;

	private Vector2 origin = null;

	/**
	 * Set by the first ProjectileSoundTask to run, so later tasks skip playing.
	 */
	boolean soundPlayed=false;

	/**
	 * SIZE is the diameter in metres: the collision radius is 0.175 m and the drawn square is SIZE
	 * * pixelsPerUnit pixels wide.
	 */
	public static float SIZE = .35f;

	private AssetManager assets;

	/**
	 * Once true, getState returns DESTRUIDO; no shown code sets it back to false.
	 */
	private boolean destroyed = false;

	public World world;

	/**
	 * spawnPosition places the body, and currentPosition is only stored as origin. The sound is
	 * looked up before createBody, so a missing asset fails before any body exists.
	 */
	public ProjectileActor(AssetManager assets, Vector2 currentPosition, World world, CollisionListener owner, Vector2 spawnPosition, String actorDirection,
						   TextureRegion flyingTextureRegion, TextureRegion destroyedTextureRegion, float velocity, float initialVelocity) {

		this.owner = owner;

        spawnTime = TimeUtils.nanoTime();

        stateTime = 0;

		this.world = world;

		this.spawnPosition = spawnPosition;

		this.speed = velocity;

		this.initialSpeed = initialVelocity;

		this.flyingFrame = flyingTextureRegion;

		this.destroyedFrame = destroyedTextureRegion;

		this.direction = actorDirection;

		this.origin = currentPosition;

		this.assets=assets;

			this.explodeSound =  assets.get("sounds/sfx/cerebroexplosion.ogg", Sound.class);

		createBody();
	}

	private void createBody() {

		BodyDef bdef = new BodyDef();
		bdef.position.set(spawnPosition);
		bdef.type = BodyDef.BodyType.DynamicBody;
		body = world.createBody(bdef);
		body.setUserData(this);

		CircleShape shape = new CircleShape();
		shape.setRadius(SIZE / 2);
		fixtureDef = new FixtureDef();
		fixtureDef.shape = shape;
		body.setLinearVelocity(1, 1);
		body.createFixture(fixtureDef).setUserData(ZombieGame.potTag);
		shape.dispose();

		// Gravity scale 0 keeps the projectile at a constant height.
		body.setGravityScale(0);
		// Any direction other than exactly "derecha" sends it left at -2.
		if(direction.compareTo("derecha")!=0){
			body.setLinearVelocity(-2, 0);
		}else{
			body.setLinearVelocity(2, 0);
		}

		// Square actor whose side matches the circle's diameter in pixels.
		setSize(SIZE * ZombieGame.pixelsPerUnit, SIZE * ZombieGame.pixelsPerUnit);

	}

	public void playSound() {explodeSound.play();
	}

	/**
	 * Timer.schedule uses the global Timer, and every frame in DESTRUIDO adds one more task. Only
	 * the first of these tasks plays the sound, because of soundPlayed.
	 */
	@Override
	public void act(float delta) {
		super.act(delta);

		stateTime += delta;

		if(state == ObjectState.DESTRUIDO){
			Timer.schedule(new ProjectileSoundTask(this), 0.1f);
		}

	}

	@Override
	public void draw(Batch batch, float parentAlpha) {
		super.draw(batch, parentAlpha);

		// Sets the actor's bottom-left corner so the drawn square is centred on the body.
		setPosition((float) body.getPosition().x * ZombieGame.pixelsPerUnit - getWidth() / 2,
				(float) body.getPosition().y * ZombieGame.pixelsPerUnit - getHeight() / 2);

		batch.draw(getFrame(stateTime), getX(), getY(), getWidth(), getHeight());

	}

	/**
	 * Also updates state and visualState as side effects, so draw keeps both current.
	 */
	public TextureRegion getFrame(float delta) {

		state = getState();
		switch (state) {

			case LANZADO:
				currentFrame = flyingFrame;
				break;

			case DESTRUIDO:
				currentFrame = destroyedFrame;
				break;

		}

		// Faces the frame in the direction of travel.
		if(body.getLinearVelocity().x<0 && !currentFrame.isFlipX()){
			// flip changes the TextureRegion object itself, so any other actor drawing the same
			// region sees it flipped too.
			currentFrame.flip(true, false);
		} else if(body.getLinearVelocity().x>0 && currentFrame.isFlipX()){
			currentFrame.flip(true, false);
		}

		if (stateTime > 100) {
			resetStateTime(); // Keeps the state time from growing without bound.
		}

		visualState = state;

		return currentFrame;

	}

	/**
	 * Box2D does not allow this while the world is stepping.
	 */
	public void destroy() {
		world.destroyBody(body);
	}

	public ObjectState getState() {

		if (destroyed)
			return ObjectState.DESTRUIDO;
		else
			return ObjectState.LANZADO;


	}

	/**
	 * Always sets destroyed to true; value is passed on only to ProjectileDestroyTask.
	 */
	public void setDestroyed(boolean value){
		destroyed = true;
		Timer.schedule(new ProjectileDestroyTask(this,value), 0.2f);
	}

	public boolean isHit() { return hit;
	}

	public void resetStateTime() {
		stateTime = 0;
	}


}
