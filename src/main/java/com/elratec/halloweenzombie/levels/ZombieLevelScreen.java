package com.elratec.halloweenzombie.levels;

import static com.badlogic.gdx.scenes.scene2d.actions.Actions.removeActor;

import com.elratec.halloweenzombie.ZombieGame;
import com.elratec.halloweenzombie.actor.Boss;
import com.elratec.halloweenzombie.actor.Coffin;
import com.elratec.halloweenzombie.actor.Enemy;
import com.elratec.halloweenzombie.actor.MovingPlatform;
import com.elratec.halloweenzombie.actor.Player;
import com.elratec.halloweenzombie.actor.Projectile;
import com.elratec.halloweenzombie.actor.ProjectileActor;
import com.elratec.halloweenzombie.actor.ZombieActor;
import com.elratec.halloweenzombie.control.CollisionListener;
import com.elratec.halloweenzombie.control.Hud;
import com.elratec.halloweenzombie.control.MapPhysics;
import com.elratec.halloweenzombie.screens.BaseScreen;
import com.elratec.halloweenzombie.screens.GameOverScreen;
import com.elratec.halloweenzombie.screens.LoadingScreen;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.Texture.TextureFilter;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.maps.MapObject;
import com.badlogic.gdx.maps.MapObjects;
import com.badlogic.gdx.maps.tiled.TiledMap;
import com.badlogic.gdx.maps.tiled.TmxMapLoader;
import com.badlogic.gdx.maps.tiled.renderers.OrthogonalTiledMapRenderer;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Box2DDebugRenderer;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.utils.I18NBundle;
import com.badlogic.gdx.utils.viewport.StretchViewport;

import java.util.LinkedList;

/**
 * The game level screen. Loads a Tiled map, builds the physics world with
 * Box2D, spawns the player and all enemy types, manages the coffins and the
 * boss, and handles input, audio and level progression.
 */
public class ZombieLevelScreen extends BaseScreen {

	// Collision listener that handles contacts between bodies in the world
	private CollisionListener contactListener;

	// The map renderer used to draw the Tiled map
	private OrthogonalTiledMapRenderer mapRenderer;

	// Additional music track played when the boss appears
	private Music calabazaMusic;
	// zombie spawner
	private void loadCrateZombies() {
		// cacerola = pan
		cacerolaFrameCounts[0] = 6;
		cacerolaFrameCounts[1] = 14;
		cacerolaFrameCounts[2] = 8;
		// walking
		TextureRegion cacerolaWalkRegion = new TextureRegion(spriteSheet3, 0, 0,
				1024, 171);
		TextureRegion cacerolaIdleRegion = new TextureRegion(spriteSheet3, 0,
				171, 1024, 73);
		TextureRegion cacerolaJumpRegion = new TextureRegion(spriteSheet3, 0,
				244, 1024, 128);
		TextureRegion cacerolaDeathRegion = new TextureRegion(spriteSheet3,
				512, 762, 178, 128);
		TextureRegion cacerolaHurtRegion = new TextureRegion(spriteSheet3, 690,
				762, 114, 128);
		// frames
		cacerolaFrames[0] = cacerolaWalkRegion;
		cacerolaFrames[1] = cacerolaIdleRegion;
		cacerolaFrames[2] = cacerolaJumpRegion;
		cacerolaFrames[3] = cacerolaDeathRegion;
		cacerolaFrames[4] = cacerolaHurtRegion;

		// create cacerola at the map location
		MapObjects cacerolaSpawns = tiledMap.getLayers().get("crearzombies")
				.getObjects();
		for (MapObject spawnObj : cacerolaSpawns) {
			if (spawnObj.getName().equals("zombiecacerola1")) {

				// The spawn point is the map object's pixel position shifted 14 px right and 6 px
				// up, then converted to world units. Example: x = 300 and y = 200 at 100 pixels
				// per unit give (3.14, 2.06).
				float spawnX = (((Float) (spawnObj.getProperties().get("x"))) + 14) / ZombieGame.pixelsPerUnit;
				float spawnY = (((Float) (spawnObj.getProperties().get("y"))) + 6) / ZombieGame.pixelsPerUnit;
				spawnPosition = new Vector2(spawnX, spawnY);

				// panPoints must be set before spawnZombie, which reads it as this cacerola's pan
				// cooldown: 130 for zombiecacerola1, 250 for zombiecacerola2.
				panPoints = 130;

				// The patrol runs from 0.96 world units left of the spawn point up to it; spawnX
				// 3.14 gives 2.18 to 3.14.
				float patrolStart = spawnX - 0.96f;
				float patrolEnd = spawnX;
				spawnZombie(this.physicsWorld, this.player,
						this.contactListener, spawnPosition, true, patrolStart,
						patrolEnd, "izquierda", cacerolaFrames, false,
						"cacerola", -1.5f, cacerolaFrameCounts,
						false);

				// Every spawn position is kept so updateCoffins can later place one coffin at each
				// zombie's start point.
				spawnPositions.add(spawnPosition);
			}

			if (spawnObj.getName().equals("zombiecacerola2")) {

				float spawnX = (((Float) (spawnObj.getProperties().get("x"))) + 14) / ZombieGame.pixelsPerUnit;
				float spawnY = (((Float) (spawnObj.getProperties().get("y"))) + 6) / ZombieGame.pixelsPerUnit;
				spawnPosition = new Vector2(spawnX, spawnY);

				panPoints = 250;

				// Here the patrol start is the fixed world x 0.6, not an offset from the spawn
				// point.
				float patrolStart = 0.6f;
				float patrolEnd = spawnX;
				spawnZombie(this.physicsWorld, this.player,
						this.contactListener, spawnPosition, false, patrolStart,
						patrolEnd, "izquierda", cacerolaFrames, false,
						"cacerola", 1.5f, cacerolaFrameCounts,
						false);

				spawnPositions.add(spawnPosition);
			}
		}
	}

	// The zombie most recently spawned
	private Enemy currentEnemy;

	// zombie spawner
	private void loadMummyZombies() {
		// momia = mummy
		momiaFrameCounts[0] = 6;
		momiaFrameCounts[1] = 14;
		momiaFrameCounts[2] = 8;
		momiaFrameCounts[3] = 8;
		// walking
		TextureRegion mummyWalkRegion = new TextureRegion(spriteSheet3, 0, 372,
				1024, 171);
		TextureRegion mummyIdleRegion = new TextureRegion(spriteSheet3, 0, 543,
				1024, 73);
		TextureRegion mummyJumpRegion = new TextureRegion(spriteSheet3Bis, 0, 0,
				1024, 128);
		TextureRegion mummyHurtRegion = new TextureRegion(spriteSheet3, 0, 616,
				1024, 128);
		// frames
		momiaFrames[0] = mummyWalkRegion;
		momiaFrames[1] = mummyIdleRegion;
		momiaFrames[2] = mummyJumpRegion;
		momiaFrames[3] = mummyHurtRegion;

		// create momia at the map location
		MapObjects mummySpawns = tiledMap.getLayers().get("crearzombies")
				.getObjects();
		for (MapObject spawnObj : mummySpawns) {
			if (spawnObj.getName().equals("zombiemomia1")) {

				float spawnX = (((Float) (spawnObj.getProperties().get("x"))) + 14) / ZombieGame.pixelsPerUnit;
				float spawnY = (((Float) (spawnObj.getProperties().get("y"))) + 6) / ZombieGame.pixelsPerUnit;
				spawnPosition = new Vector2(spawnX, spawnY);

				// Both mummies get a zero patrol range.
				float patrolStart = 0.0f;
				float patrolEnd = 0.0f;
				spawnZombie(this.physicsWorld, this.player,
						this.contactListener, spawnPosition, true, patrolStart,
						patrolEnd, "derecha", momiaFrames, false,
						"momia", -1.5f, momiaFrameCounts, false);

				spawnPositions.add(spawnPosition);
			}

			if (spawnObj.getName().equals("zombiemomia2")) {

				float spawnX = (((Float) (spawnObj.getProperties().get("x"))) + 14) / ZombieGame.pixelsPerUnit;
				float spawnY = (((Float) (spawnObj.getProperties().get("y"))) + 6) / ZombieGame.pixelsPerUnit;
				spawnPosition = new Vector2(spawnX, spawnY);

				float patrolStart = 0.0f;
				float patrolEnd = 0.0f;
				spawnZombie(this.physicsWorld, this.player,
						this.contactListener, spawnPosition, true, patrolStart,
						patrolEnd, "izquierda", momiaFrames, false,
						"momia", -1.5f, momiaFrameCounts, false);

				spawnPositions.add(spawnPosition);
			}
		}
	}

	// zombie spawner
	private void loadTinCanZombies() {
		// tornillos = tin cans

		tornilloFrameCounts[0] = 6;
		tornilloFrameCounts[1] = 12;
		// walking
		TextureRegion tinCanWalkRegion = new TextureRegion(spriteSheet2, 0, 0,
				1024, 171);
		TextureRegion tinCanIdleRegion = new TextureRegion(spriteSheet2, 0,
				171, 1024, 85);
		// frames
		tornilloFrames[0] = tinCanWalkRegion;
		tornilloFrames[1] = tinCanIdleRegion;

		// create tornillos at the map location
		MapObjects tinCanSpawns = tiledMap.getLayers().get("crearzombies")
				.getObjects();
		for (MapObject spawnObj : tinCanSpawns) {
			if (spawnObj.getName().equals("zombietornillos1")) {

				float spawnX = (((Float) (spawnObj.getProperties().get("x"))) + 14) / ZombieGame.pixelsPerUnit;
				float spawnY = (((Float) (spawnObj.getProperties().get("y"))) + 5) / ZombieGame.pixelsPerUnit;
				spawnPosition = new Vector2(spawnX, spawnY);

				float patrolStart = 0.0f;
				float patrolEnd = 0.0f;
				spawnZombie(this.physicsWorld, this.player,
						this.contactListener, spawnPosition, false, patrolStart,
						patrolEnd, "izquierda", tornilloFrames, false,
						"tornillos", 1.5f, tornilloFrameCounts,
						false);

				spawnPositions.add(spawnPosition);
			}

			if (spawnObj.getName().equals("zombietornillos2")) {

				// This spawn uses offsets of 16 and 1 px instead of the 14 and 5 used for
				// zombietornillos1.
				float spawnX = (((Float) (spawnObj.getProperties().get("x"))) + 16) / ZombieGame.pixelsPerUnit;
				float spawnY = (((Float) (spawnObj.getProperties().get("y"))) + 1) / ZombieGame.pixelsPerUnit;
				spawnPosition = new Vector2(spawnX, spawnY);

				float patrolStart = 0.0f;
				float patrolEnd = 0.0f;
				spawnZombie(this.physicsWorld, this.player,
						this.contactListener, spawnPosition, false, patrolStart,
						patrolEnd, "izquierda", tornilloFrames, false,
						"tornillos", 1.5f, tornilloFrameCounts,
						false);

				spawnPositions.add(spawnPosition);
			}
		}
	}

	private final float spawnWidth = 6.0f;

	// update coffins method
	public void updateCoffinsState() {
		// step 1
		Coffin coffinToRemove = null;
		// At most one coffin is removed per call. The loop stops at the first coffin whose opening
		// has finished, and the removal happens after the loop, because removing from the
		// LinkedList inside the for-each would throw ConcurrentModificationException.
		for (Coffin c : coffins) {
			if (c.hit == true) {
				// A hit coffin has launch() called every frame until dead turns true. Only
				// then is its body destroyed and openedCoffins counted.
				c.launch();
				c.caught = true;

				if (c.dead) {
					c.destroy();
					c.addAction(removeActor());
					openedCoffins += 1;

					coffinToRemove = c;
					break;
				}
			}
		}

		// step 2
		if (!(coffinToRemove == null)) {
			coffins.remove(coffinToRemove);
		}

	}

	// The stage used for rendering the game
	public Stage stage;

	// spawn free zombies method
	public void spawnFreeZombies() {
		ZombieActor actorToRemove = null;

		for (ZombieActor za : spawnedEnemies) {
			if (za.revived && !za.finished) {
				// get world space position
				Vector2 pos = za.getBody().getPosition();

				// remove ZombieActor properly
				za.removeBody();
				za.remove();
				// replace ZombieActor with a new Enemy
				if (za.getName().compareTo("chica") == 0) {
					spawnKind = "chica";
					currentEnemy = new Enemy(assets, stage, physicsWorld, player,
							contactListener, pos, 0.0f, 0.0f,
							"movimientolibre", chicaFrames, true,
							0.0f, chicoFrameCounts, true, spawnKind);
					currentEnemy.setName("chica");
				} else if (za.getName().compareTo("chico") == 0) {
					spawnKind = "chico";
					currentEnemy = new Enemy(assets, stage, physicsWorld, player,
							contactListener, pos, 0.0f, 0.0f,
							"movimientolibre", chicoFrames, true,
							1.0f, chicoFrameCounts, false, spawnKind);
					currentEnemy.setName("chico");
				} else if (za.getName().compareTo("tornillos") == 0) {
					spawnKind = "tornillos";
					currentEnemy = new Enemy(assets, stage, physicsWorld, player,
							contactListener, pos, 0.0f, 0.0f,
							"movimientolibre", tornilloFrames,
							true, 1.0f, tornilloFrameCounts, false,
							spawnKind);
					currentEnemy.setName("tornillos");
				} else if (za.getName().compareTo("cerebro") == 0) {
					spawnKind = "cerebro";
					currentEnemy = new Enemy(assets, stage, physicsWorld, player,
							contactListener, pos, 0.0f, 0.0f,
							"movimientolibre", cerebroFrames,
							true, 1.0f, cerebroFrameCounts, false,
							spawnKind);
					currentEnemy.setName("cerebro");
					// randomInt(1, 3) picks the brain cooldown: 1 gives 150, 2 gives 200, 3 gives
					// 250. Any other value keeps 150.
					int cooldown = currentEnemy.randomInt(1, 3);
					int max_cooldown = 150;
					switch (cooldown) {
					case 1:
						max_cooldown = 150;
						break;
					case 2:
						max_cooldown = 200;
						break;
					case 3:
						max_cooldown = 250;
						break;
					}
					currentEnemy.setBrainCooldown(max_cooldown);
				} else if (za.getName().compareTo("cacerola") == 0) {
					spawnKind = "cacerola";
					currentEnemy = new Enemy(assets, stage, physicsWorld, player,
							contactListener, pos, 0.0f, 0.0f,
							"movimientolibre", cacerolaFrames,
							true, 1.0f, cacerolaFrameCounts, false,
							spawnKind);
					currentEnemy.setName("cacerola");
					// This uses the same 150/200/250 mapping for the pan cooldown.
					int cooldown = currentEnemy.randomInt(1, 3);
					int max_cooldown = 150;
					switch (cooldown) {
					case 1:
						max_cooldown = 150;
						break;
					case 2:
						max_cooldown = 200;
						break;
					case 3:
						max_cooldown = 250;
						break;
					}
					currentEnemy.setPanCooldown(max_cooldown);
				} else

				if (za.getName().compareTo("momia") == 0) {
					spawnKind = "momia";
					currentEnemy = new Enemy(assets, stage, physicsWorld, player,
							contactListener, pos, 0.0f, 0.0f,
							"movimientolibre", momiaFrames,
							true, 1.5f, momiaFrameCounts, false,
							spawnKind);
					currentEnemy.setName("momia");
				}

				enemies.add(currentEnemy);

				stage.addActor(currentEnemy);
				// The replaced actor is removed from spawnedEnemies after the loop, not inside it,
				// so the for-each does not throw ConcurrentModificationException.
				actorToRemove = za;
				break;
			}

			else {
				za.finished = false;
			}

		}

		if (!(actorToRemove == null)) {
			spawnedEnemies.remove(actorToRemove);
		}

	}

	private final float speed = 1.5f;

	// spawn bonus method
	private void spawnBonus() {
		// spawn bonus
		if (bossSpawned || !(elapsedFrames > bossSpawnTick)
				|| ZombieActor.groupIndex == coffinTarget
				|| stage.getActors().contains(boss, true)) {
			return;
		}
		// The boss starts at one tenth of the world width, 7.8 world units up.
		Vector2 bonusPos = new Vector2(ZombieGame.widthUnit / 10.0f, 7.8f);
		boss = new Boss(physicsWorld, contactListener, bonusPos,
				bonusRegion, assets, player);
		stage.addActor(boss);
		// bossSpawned is never reset in this screen, so the first return condition blocks every
		// later spawn.
		bossSpawned = true;
		// music
		calabazaMusic.play();
	}

	// The music track for the current level
	Music levelMusic;

	// dispose method
	@Override
	public void dispose() {
		// The base screen is disposed first, then this screen's map, renderer and bodies.
		super.dispose();
		hudController.dispose();

		tmxLoader = null;
		if (tiledMap != null)
			tiledMap.dispose();
		if (mapRenderer != null)
			mapRenderer.dispose();
		if (player != null)
			player.destroyBody();
		if (boss != null) {
			boss.removeBody();
		}
		if (movingPlatform != null) {
			movingPlatform.removeBody();
		}

		for (Enemy e : enemies) {
			e.destroyBody();
		}

		for (Coffin c : coffins) {
			c.destroy();
		}

		if (bonusItem != null) {
			bonusItem.destroy();
		}

		levelEnded = true;
		physicsWorld.dispose();
		debugRenderer.dispose();
		if (uiSkin != null)
			uiSkin.dispose();

		// Remaining actors get a removeActor action; stage.dispose below then clears the stage.
		for (Actor s : stage.getActors()) {
			s.addAction(removeActor());
		}
		stage.dispose();

		// The score is submitted to the platform services only on Android.
		switch (Gdx.app.getType()) {
		case Android:
			// send the current score to the platform services
			ZombieGame.services.submitScore(Hud.getScore());
			break;
		default:
			break;

		}
	}

	// hide method
	@Override
	public void hide() {
		super.hide();
	}

	// pause method
	@Override
	public void pause() {
		super.pause();
	}

	// render method
	@Override
	public void render(float delta) {
		super.render(delta);
		// elapsedFrames counts render calls, not seconds, so bossSpawnTick and timeLimit stretch
		// or shrink with the frame rate.
		elapsedFrames++;
		handleInput();
		stepPhysics();

		// Actors act before drawing. removeActor() actions queued by earlier passes run here, so
		// removed actors leave the stage one frame after being marked.
		stage.act();
		// The map renderer follows the stage camera every frame so the map and the actors scroll
		// together.
		mapRenderer.setView((OrthographicCamera) stage.getCamera());
		mapRenderer.render();
		stage.draw();
		checkPlayerState();
		if (levelEnded)
			return;
		keepInBounds();

		// Level logic runs only while the player is alive, so no coffins, boss or level end start
		// during the death animation.
		if (!player.isDying()) {

			releaseCaughtZombie();
			checkLevelEnd();
			if (levelEnded)
				return;
			spawnFreeZombies();
			spawnBonus();
		}
		// These passes only queue removal; the actors leave the stage on the next stage.act().
		removeDoneActors();
		removeFinishedSprites();
	}

	// remove finished sprites method
	private void removeFinishedSprites() {
		for (Actor a : stage.getActors()) {
			if (a instanceof ProjectileActor) {
				if (((ProjectileActor) a).isHit()) {
					((ProjectileActor) a).destroy();
					a.addAction(removeActor());
				}
			}
		}
	}

	// remove done projectiles method
	private void removeDoneActors() {
		for (Actor a : stage.getActors()) {
			if (a instanceof Projectile) {
				if (((Projectile) a).checkBounds()) {
					((Projectile) a).removeBody();
					a.addAction(removeActor());
				}
			}
		}
	}

	// zombie spawner
	private void loadBrainZombies() {
		// cerebro = brain

		// walking
		cerebroFrameCounts[0] = 6;
		cerebroFrameCounts[1] = 12;
		cerebroFrameCounts[2] = 8;

		TextureRegion brainWalkRegion = new TextureRegion(spriteSheet2, 0, 256,
				1024, 171);
		TextureRegion brainIdleRegion = new TextureRegion(spriteSheet2, 0, 427,
				1024, 85);
		TextureRegion brainJumpRegion = new TextureRegion(spriteSheet2, 0, 512,
				1024, 128);
		TextureRegion brainDeathRegion = new TextureRegion(spriteSheet2, 512,
				640, 150, 128);
		TextureRegion brainHurtRegion = new TextureRegion(spriteSheet2, 672,
				640, 114, 128);

		// frames
		cerebroFrames[0] = brainWalkRegion;
		cerebroFrames[1] = brainIdleRegion;
		cerebroFrames[2] = brainJumpRegion;
		cerebroFrames[3] = brainDeathRegion;
		cerebroFrames[4] = brainHurtRegion;

		// create cerebro at the map location
		MapObjects brainSpawns = tiledMap.getLayers().get("crearzombies")
				.getObjects();
		for (MapObject spawnObj : brainSpawns) {
			if (spawnObj.getName().equals("zombiecerebro1")) {

				float spawnX = (((Float) (spawnObj.getProperties().get("x"))) + 14) / ZombieGame.pixelsPerUnit;
				float spawnY = (((Float) (spawnObj.getProperties().get("y"))) + 6) / ZombieGame.pixelsPerUnit;
				spawnPosition = new Vector2(spawnX, spawnY);

				// brainPoints must be set before spawnZombie, which reads it as this cerebro's
				// brain cooldown: 150 for zombiecerebro1, 200 for zombiecerebro2.
				brainPoints = 150;

				float patrolStart = spawnX;
				// The patrol runs from the spawn point to 1.92 world units right of it.
				float patrolEnd = spawnX + 1.92f;
				spawnZombie(this.physicsWorld, this.player,
						this.contactListener, spawnPosition, false, patrolStart,
						patrolEnd, "izquierda", cerebroFrames, false,
						"cerebro", 1.5f, cerebroFrameCounts,
						false);

				spawnPositions.add(spawnPosition);
			}

			if (spawnObj.getName().equals("zombiecerebro2")) {

				float spawnX = (((Float) (spawnObj.getProperties().get("x"))) + 16) / ZombieGame.pixelsPerUnit;
				float spawnY = (((Float) (spawnObj.getProperties().get("y"))) + 6) / ZombieGame.pixelsPerUnit;
				spawnPosition = new Vector2(spawnX, spawnY);

				brainPoints = 200;

				// The patrol runs from 1.92 world units left of the spawn point up to it.
				float patrolStart = spawnX - 1.92f;
				float patrolEnd = spawnX;
				spawnZombie(this.physicsWorld, this.player,
						this.contactListener, spawnPosition, true, patrolStart,
						patrolEnd, "derecha", cerebroFrames, false,
						"cerebro", -1.5f, cerebroFrameCounts,
						false);

				spawnPositions.add(spawnPosition);
			}
		}
	}

	// The number of freed zombies and of opened coffins that ends the level
	private final int coffinTarget = 7;
	private int openedCoffins = 0;

	
	// resize method
	@Override
	public void resize(int width, int height) {
		// viewport
		stage.getViewport().setScreenSize(width, height);
	}

	// resume method
	@Override
	public void resume() {
		super.resume();
	}

	private Box2DDebugRenderer debugRenderer;

	// The bonus item that can appear in the level
	private com.elratec.halloweenzombie.actor.Hud bonusItem;

	// The player character in the level
	public Player player;

	// The frame time accumulated for the fixed physics step
	private float accumulator = 0f;

	// The wide frame for the caught chica zombie
	private TextureRegion chicaWideRegion;

	// The player start position
	private final float startX = 0.7f;
	private final float startY = 4.7f;

	// show method
	@Override
	public void show() {
		super.show();
		// set the stage as input processor
		Gdx.input.setInputProcessor(stage);
		Gdx.input.setCatchBackKey(true);
		// play music
		levelMusic.play();
	}

	// The second coffin graphic
	private TextureRegion coffinSmallRegion;

	// check level end method
	public void checkLevelEnd() {

		// remove zombie with pending removal state
		ZombieActor remZ = null;
		// Every pending zombie the loop reaches is destroyed and marked finished. Only one that
		// was also hit by a pang loses its body and leaves the list per frame.
		for (ZombieActor z : spawnedEnemies) {
			if (z.pendingRemoval) {
				z.destroy();
				z.finished = true;
				if (z.hitByPang) {
					z.removeBody();
					z.addAction(removeActor());
					remZ = z;
					break;
				}

			}
		}
		if (!(remZ == null)) {
			spawnedEnemies.remove(remZ);
		}

		// when the zombie counter is at 7, spawn the coffins; when the
		// coffins counter is at 7 or level time is up,
		// advance to the next level
		if ((ZombieActor.groupIndex == coffinTarget)) {
			// check for boss
			if (boss != null) {
				// Reaching coffinTarget freed zombies ends the boss fight: the boss is destroyed,
				// removed and its music stopped.
				boss.removeBody();
				boss.addAction(removeActor());
				boss = null;
				if (calabazaMusic.isPlaying())
					calabazaMusic.stop();
			}

			// check for coffins
			updateCoffins();

			// The level ends when timeLimit frames (1500, about 25 s at 60 fps) have passed since
			// the coffins appeared, or when all 7 coffins are opened.
			if ((elapsedFrames > timeLimit || openedCoffins == coffinTarget)
					&& !levelDone) {

				if (calabazaMusic.isPlaying())
					calabazaMusic.stop();
				if (levelMusic.isPlaying())
					levelMusic.stop();
				// dispose
				dispose();
				// enemies is cleared only after dispose, because dispose walks this list to
				// destroy the enemy bodies.
				if (enemies.size() > 0) {
					enemies.clear();
				}
				// level transition
				game.setScreen(new LoadingScreen(game, levelName));

			}
		}
	}

	// spawn the coffins once, then update them
	private void updateCoffins() {
		// Coffins are created only while currentCoffin is null. The loop leaves it pointing at the
		// last coffin, so later calls skip creation.
		if (currentCoffin == null) {
			// the level time counts from the coffins' appearance
			elapsedFrames = 0;
			// One coffin is placed at each recorded zombie spawn position.
			for (Vector2 pos : spawnPositions) {
				currentCoffin = new Coffin(coffinName, physicsWorld, pos,
						coffinRegion, coffinSmallRegion, assets);
				currentCoffin.setName(coffinName);
				coffins.add(currentCoffin);
				stage.addActor(currentCoffin);
			}
		}
		updateCoffinsState();
	}

	// check if player is dead
	private void checkPlayerState() {
		// The listener's death flag locks input at once. A life is taken only after the player's
		// death animation reports dead.
		if (contactListener.getPlayerHurt()) {
			player.setPaused(true);
			player.setDying(true);
			if (player.dead) {
				player.loseLife();
				if (player.getLives() == 0) {
					// game over
					Player.lives = ZombieGame.initialLives;
					unloadLevelAudio();
					dispose();
					if (enemies.size() > 0) {
						enemies.clear();
					}
					game.setScreen(new GameOverScreen(game));
					return;
				}
				// restart the level
				if (calabazaMusic.isPlaying())
					calabazaMusic.stop();
				// Audio is stopped and dispose called before switching, so this screen's bodies
				// and map are released first.
				unloadLevelAudio();
				dispose();
				if (enemies.size() > 0) {
					enemies.clear();
				}
				// A restart builds a fresh screen, which resets groupIndex and reloads the map,
				// player and zombies.
				game.setScreen(new ZombieLevelScreen(game));
			}
		}
	}

	// unload level audio
	final void unloadLevelAudio() {
		// The boss music is unloaded from the AssetManager; loadSounds loads it again when the
		// next level screen is built.
		assets.unload("sounds/music/calabaza.ogg");
		if (levelMusic.isPlaying())
			levelMusic.stop();
		if (calabazaMusic.isPlaying())
			calabazaMusic.stop();
	}

	// load textures
	private void loadTextures() {
		spriteSheet = assets.get("gfx/zombisprite/spritesheet.png", Texture.class);
		spriteSheet2 = assets.get("gfx/zombisprite/spritesheet2.png", Texture.class);
		spriteSheet3 = assets.get("gfx/zombisprite/spritesheet3.png", Texture.class);
		spriteSheet3Bis = assets.get("gfx/zombisprite/spritesheet3bis.png", Texture.class);
		ninjaSheet = assets.get("gfx/ninja/spritesheet.png", Texture.class);
		spriteSheet.setFilter(TextureFilter.Linear, TextureFilter.Linear);
		spriteSheet2.setFilter(TextureFilter.Linear, TextureFilter.Linear);
		spriteSheet3.setFilter(TextureFilter.Linear, TextureFilter.Linear);
		spriteSheet3Bis.setFilter(TextureFilter.Linear, TextureFilter.Linear);
		ninjaSheet.setFilter(TextureFilter.Linear, TextureFilter.Linear);
		// language bundle
		bundle = assets.get("location/bundle", I18NBundle.class);

		chicaFrameRegion = new TextureRegion(spriteSheet, 0, 533, 128, 128);
		chicaWideRegion = new TextureRegion(spriteSheet, 0, 533, 256, 128);

		chicoFrameRegion = new TextureRegion(spriteSheet, 0, 405, 128, 128);
		idleFrameRegion = new TextureRegion(spriteSheet, 0, 405, 256, 128);

		tornilloWideRegion = new TextureRegion(spriteSheet2, 0, 640, 128, 128);
		tornilloWideRegion2 = new TextureRegion(spriteSheet2, 0, 640, 256, 128);

		cacerolaFrameRegion = new TextureRegion(spriteSheet2, 256, 640, 128,
				128);
		cacerolaWideRegion = new TextureRegion(spriteSheet2, 256, 640, 256, 128);

		momiaFrameRegion = new TextureRegion(spriteSheet3, 0, 762, 128, 128);
		momiaWideRegion = new TextureRegion(spriteSheet3, 0, 762, 256, 128);

		momiaSpriteRegion = new TextureRegion(spriteSheet3, 256, 762, 128, 128);
		momiaFrameRegion2 = new TextureRegion(spriteSheet3, 256, 762, 256, 128);

		walkFrameRegion = new TextureRegion(spriteSheet, 0, 661, 128, 128);
		cerebroSheetRegion = new TextureRegion(spriteSheet, 128, 661, 128, 128);

		tornilloCaughtRegion = new TextureRegion(spriteSheet2, 0, 768, 128, 128);
		cerebroFrameRegion = new TextureRegion(spriteSheet2, 128, 768, 128, 128);

		jumpFrameRegion = new TextureRegion(spriteSheet3, 0, 890, 128, 128);
		momiaCaughtRegion = new TextureRegion(spriteSheet3, 128, 890, 128, 128);

	}

	// The wide frame for the caught cerebro zombie
	private TextureRegion cacerolaWideRegion;

	// release caught zombie method
	public void releaseCaughtZombie() {
		Enemy actorToAdd = null;

		// Only the first disabled enemy is converted per frame, because of the break below. Its
		// position is read before its body is destroyed.
		for (Enemy e : enemies) {
			if (e.disabled) {
				// get global position
				Vector2 pos = e.getBody().getPosition();
				// The caught ZombieActor is placed at the position read above, where the Enemy
				// stood.
				e.destroyBody();
				e.addAction(removeActor());

				// spawn a new zombie at this position
				if (e.getName().compareTo("chica") == 0) {
					spawnedEnemy = new ZombieActor(this.physicsWorld, this.contactListener,
							pos, chicaFrameRegion, chicaWideRegion,
							cerebroSheetRegion, assets, 6f, 1.5f);
					spawnedEnemy.setName("chica");
				} else if (e.getName().compareTo("chico") == 0) {
					spawnedEnemy = new ZombieActor(this.physicsWorld, this.contactListener,
							pos, chicoFrameRegion, idleFrameRegion,
							walkFrameRegion, assets, 6f, 1.5f);
					spawnedEnemy.setName("chico");
				} else if (e.getName().compareTo("tornillos") == 0) {
					spawnedEnemy = new ZombieActor(this.physicsWorld, this.contactListener,
							pos, tornilloWideRegion, tornilloWideRegion2,
							tornilloCaughtRegion, assets, 6f, 1.5f);
					spawnedEnemy.setName("tornillos");

				} else if (e.getName().compareTo("cerebro") == 0) {
					spawnedEnemy = new ZombieActor(this.physicsWorld, this.contactListener,
							pos, cacerolaFrameRegion, cacerolaWideRegion,
							cerebroFrameRegion, assets, 6f, 1.5f);
					spawnedEnemy.setName("cerebro");
				} else if (e.getName().compareTo("cacerola") == 0) {
					spawnedEnemy = new ZombieActor(this.physicsWorld, this.contactListener,
							pos, momiaFrameRegion, momiaWideRegion,
							jumpFrameRegion, assets, 6f, 1.5f);
					spawnedEnemy.setName("cacerola");
				} else if (e.getName().compareTo("momia") == 0) {
					spawnedEnemy = new ZombieActor(this.physicsWorld, this.contactListener,
							pos, momiaSpriteRegion, momiaFrameRegion2,
							momiaCaughtRegion, assets, 6f, 1.5f);
					spawnedEnemy.setName("momia");
				}

				spawnedEnemies.add(spawnedEnemy);
				stage.addActor(spawnedEnemy);
				actorToAdd = e;
				break;
			}
		}
		// reset disabled state
		if (!(actorToAdd == null)) {
			// After a conversion, disabled is cleared on every remaining enemy.
			enemies.remove(actorToAdd);
			for (Enemy e : enemies) {
				e.disabled = false;
			}
		}

	}

	// The chica animation frames
	private TextureRegion[] chicaFrames = new TextureRegion[2];
	// The chico animation frames
	private TextureRegion[] chicoFrames = new TextureRegion[2];
	// spawned zombies
	private LinkedList<ZombieActor> spawnedEnemies = new LinkedList<ZombieActor>();
	// The small frame for the caught chico zombie
	private TextureRegion chicoFrameRegion;
	// The small frame for the caught chica zombie
	private TextureRegion chicaFrameRegion;
	// The animation frames for cerebro (brain zombie)
	private TextureRegion[] cerebroFrames = new TextureRegion[5];
	// The third frame for the caught chica zombie
	private TextureRegion cerebroSheetRegion;

	// The zombie sprite sheet
	private Texture spriteSheet;
	// The third frame for the caught cacerola zombie
	private TextureRegion jumpFrameRegion;
	// The second zombie sprite sheet
	private Texture spriteSheet2;
	// The third zombie sprite sheet
	private Texture spriteSheet3;
	// Additional zombie sprite sheet
	private Texture spriteSheet3Bis;

	/**
	 * Creates the level: loads sounds and textures, builds the stage, the
	 * physics world, the player, the zombies and the map bodies.
	 */
	public ZombieLevelScreen(final ZombieGame director) {
		super(director);

		this.game = director;

		Gdx.graphics.setContinuousRendering(true);
		// force to render onscreen
		Gdx.graphics.requestRendering();
		// reset zombie shared counter when starting the level
		ZombieActor.groupIndex = 0;

		// The order matters. loadTextures must run before createWorld and createPlayer, which use
		// ninjaSheet. createStage must run before createWorld, which copies the stage camera
		// matrix and builds the HUD on the stage. createWorld must run before createPlayer and
		// initZombies, which need the world, contact listener and HUD. loadLevelMap needs both the
		// world and the map.
		this.loadSounds();
		this.loadTextures();
		this.createStage();
		this.createWorld();
		this.createPlayer();
		this.initZombies();
		this.loadLevelMap();

	}

	// zombie spawner
	private void loadChicaZombies() {
		// walking
		TextureRegion chicaWalkRegion = new TextureRegion(spriteSheet, 0, 206,
				1024, 71);
		TextureRegion chicaJumpRegion = new TextureRegion(spriteSheet, 0, 277,
				1024, 128);
		chicaFrames[0] = chicaWalkRegion;
		chicaFrames[1] = chicaJumpRegion;

		// create chica at the map location
		MapObjects chicaSpawns = tiledMap.getLayers().get("crearzombies")
				.getObjects();
		for (MapObject spawnObj : chicaSpawns) {
			if (spawnObj.getName().equals("zombiechica1")) {

				float spawnX = (((Float) (spawnObj.getProperties().get("x"))) + 14) / ZombieGame.pixelsPerUnit;
				float spawnY = (((Float) (spawnObj.getProperties().get("y"))) + 5) / ZombieGame.pixelsPerUnit;
				spawnPosition = new Vector2(spawnX, spawnY);

				float patrolStart = spawnX - 0.96f;
				float patrolEnd = spawnX;

				spawnZombie(this.physicsWorld, this.player,
						this.contactListener, spawnPosition, false, patrolStart,
						patrolEnd, "izquierda", chicaFrames, false,
						"chica", 1.5f, chicoFrameCounts, false);

				spawnPositions.add(spawnPosition);
			}
			if (spawnObj.getName().equals("zombiechica2")) {
				float spawnX = (((Float) (spawnObj.getProperties().get("x"))) + 16) / ZombieGame.pixelsPerUnit;
				float spawnY = (((Float) (spawnObj.getProperties().get("y"))) + 1) / ZombieGame.pixelsPerUnit;
				spawnPosition = new Vector2(spawnX, spawnY);

				float patrolStart = spawnX;
				float patrolEnd = spawnX + 0.96f;

				spawnZombie(this.physicsWorld, this.player,
						this.contactListener, spawnPosition, true, patrolStart,
						patrolEnd, "derecha", chicaFrames, false,
						"chica", 1.5f, chicoFrameCounts, false);

				spawnPositions.add(spawnPosition);
			}
		}
	}

	// The quantity of rendered frames since the level start
	private int elapsedFrames = 0;

	// step physics
	private void stepPhysics() {
		float frameTime = Gdx.graphics.getDeltaTime();

		// prevent spiral of death
		frameTime = Math.min(frameTime, 0.25f);

		accumulator += frameTime;

		// fixed steps until less than one step is left
		while (accumulator >= 0.016666668f) {
			// Fixed 1/60 s steps run while the accumulator holds a whole step; the leftover
			// carries into later frames. Example: a 0.02 s frame steps once and leaves about
			// 0.0033 s. The 6 and 2 are the Box2D velocity and position iteration counts.
			physicsWorld.step(0.016666668f, 6, 2);
			accumulator -= 0.016666668f;
		}
	}

	// The last zombie spawn position
	private Vector2 spawnPosition;

	// stage creation method
	private void createStage() {
		// create json skin
		uiSkin = new Skin(Gdx.files.internal("gfx/data/uiskin.json"));

		// create StretchViewport
		stage = new BackStage(this, new StretchViewport(800, 928));
	}

	// player creation method
	private void createPlayer() {
		player = null;
		TextureRegion playerTexture1 = new TextureRegion(ninjaSheet, 0, 0, 768,
				64);
		TextureRegion playerTexture2 = new TextureRegion(ninjaSheet, 0, 64, 512,
				64);
		TextureRegion playerTexture3 = new TextureRegion(ninjaSheet, 0, 128,
				512, 64);
		TextureRegion platformFrameTexture = new TextureRegion(ninjaSheet, 0,
				192, 256, 64);
		TextureRegion scoreFrameTexture = new TextureRegion(ninjaSheet, 0, 576,
				512, 64);
		TextureRegion scoreFrameVert = new TextureRegion(ninjaSheet, 0, 256, 64, 64);
		bonusRegion = new TextureRegion(ninjaSheet, 64, 256, 192, 64);
		coffinRegion = new TextureRegion(ninjaSheet, 0, 448, 64, 64);
		coffinSmallRegion = new TextureRegion(ninjaSheet, 0, 512, 64, 64);
		playerFrames = new TextureRegion[7];
		playerFrames[0] = platformFrameTexture;
		playerFrames[1] = playerTexture1;
		playerFrames[2] = playerTexture2;
		playerFrames[3] = playerTexture3;
		playerFrames[4] = scoreFrameVert;
		playerFrames[6] = scoreFrameTexture;

		// The player starts at (0.7, 4.7) in world units.
		Vector2 spawnLoc = new Vector2(startX, startY);
		player = new Player(physicsWorld, contactListener, stage, playerFrames,
				spawnLoc, true, hudController, false, assets);
		stage.addActor(player);
	}

	// world creation method
	private void createWorld() {
		// hud hudController
		hudController = new Hud(stage, assets, levelLabel, Hud.loadScore(),
				ninjaSheet);
		// map loader
		this.tmxLoader = new TmxMapLoader();
		this.tiledMap = tmxLoader.load(tmxPath);
		// create the map renderer
		this.mapRenderer = new OrthogonalTiledMapRenderer(tiledMap);

		// matrix that we use to render the map using the stage cam
		mapProjection = new Matrix4(stage.getCamera().combined);
		// The map projection copies the stage camera matrix and scales it by pixelsPerUnit, so map
		// pixel coordinates line up with world units.
		mapProjection.scale(ZombieGame.pixelsPerUnit, ZombieGame.pixelsPerUnit, 1f);

		// box2d debugger renderer
		this.debugRenderer = new Box2DDebugRenderer();
		// The debug renderer draws static shapes in opaque red.
		debugRenderer.SHAPE_STATIC.set(1, 0, 0, 1);
		// physics world
		this.physicsWorld = new World(new Vector2(0, -10), true);
		// create and set the contact listener for the world
		this.contactListener = new CollisionListener();
		// The listener is registered before any body is created, so it receives every contact.
		physicsWorld.setContactListener(contactListener);
	}

	// The tiled map resource used to load and index the level data
	private TiledMap tiledMap;

	// zombie spawner
	private void loadChicoZombies() {
		// walking
		chicoFrameCounts[0] = 15;
		chicoFrameCounts[1] = 10;
		TextureRegion chicoWalkRegion = new TextureRegion(spriteSheet, 0, 0,
				1024, 82);
		TextureRegion chicoJumpRegion = new TextureRegion(spriteSheet, 0, 82,
				1024, 124);
		// frames
		chicoFrames[0] = chicoWalkRegion;
		chicoFrames[1] = chicoJumpRegion;

		// create chico at the map location
		MapObjects chicoSpawns = tiledMap.getLayers().get("crearzombies")
				.getObjects();
		for (MapObject spawnObj : chicoSpawns) {
			if (spawnObj.getName().equals("zombiechico1")) {

				float spawnX = (((Float) (spawnObj.getProperties().get("x"))) + 14) / ZombieGame.pixelsPerUnit;
				float spawnY = (((Float) (spawnObj.getProperties().get("y"))) + 5) / ZombieGame.pixelsPerUnit;
				spawnPosition = new Vector2(spawnX, spawnY);

				float patrolStart = 0.6f;
				float patrolEnd = spawnX;
				spawnZombie(this.physicsWorld, this.player,
						this.contactListener, spawnPosition, false, patrolStart,
						patrolEnd, "izquierda", chicoFrames, false,
						"chico", 1.5f, chicoFrameCounts, false);

				spawnPositions.add(spawnPosition);
			}
			if (spawnObj.getName().equals("zombiechico2")) {

				float spawnX = (((Float) (spawnObj.getProperties().get("x"))) + 16) / ZombieGame.pixelsPerUnit;
				// This spawn is shifted 16 px on both axes, and its patrol starts at the fixed
				// world x 7.36.
				float spawnY = (((Float) (spawnObj.getProperties().get("y"))) + 16) / ZombieGame.pixelsPerUnit;
				spawnPosition = new Vector2(spawnX, spawnY);

				float patrolStart = 7.36f;
				float patrolEnd = spawnX;
				spawnZombie(this.physicsWorld, this.player,
						this.contactListener, spawnPosition, true, patrolStart,
						patrolEnd, "derecha", chicoFrames, false,
						"chico", 1.5f, chicoFrameCounts, false);

				spawnPositions.add(spawnPosition);
			}
		}
	}

	/**
	 * keepInBounds - move bodies that fall below the visible area back to the
	 * top of the world and wrap the player horizontally.
	 */
	private void keepInBounds() {
		Vector2 t = Vector2.Zero;
		// A player below y = 1.4 is moved back to y = 8.5 with a downward speed of 0.6; horizontal
		// speed is kept.
		if (player.getBodyY() < 1.4f) {
			// get position
			t = player.getBody().getPosition();
			t.y = 8.5f;
			player.getBody().setTransform(t.x, t.y, 0);
			Vector2 speed = player.getBody().getLinearVelocity();
			player.getBody().setLinearVelocity(speed.x, -0.6f);
		}

		// Horizontal wrap: leaving left of x = 0 puts the player at x = 8, and passing x = 8 puts
		// them at x = 0. Velocity is kept.
		if (player.getBodyX() < 0.0f) {
			// get position
			t = player.getBody().getPosition();
			t.x = 8.0f;
			player.getBody().setTransform(t.x, t.y, 0);
			Vector2 speed = player.getBody().getLinearVelocity();
			player.getBody().setLinearVelocity(speed.x, speed.y);
		}
		if (player.getBodyX() > 8.0f) {
			// get position
			t = player.getBody().getPosition();
			t.x = 0.0f;
			player.getBody().setTransform(t.x, t.y, 0);
			Vector2 speed = player.getBody().getLinearVelocity();
			player.getBody().setLinearVelocity(speed.x, speed.y);
		}

		// zombies
		for (Enemy z : enemies) {
			// A fallen zombie gets the same vertical reset with a downward speed of 1.5. Only the
			// first one found is moved per frame, because of the break.
			Vector2 zombiePos = z.getBody().getPosition();
			if (zombiePos.y < 1.4f) {
				zombiePos.y = 8.5f;
				z.getBody().setTransform(zombiePos.x, zombiePos.y, 0);
				Vector2 speed = z.getBody().getLinearVelocity();
				z.getBody().setLinearVelocity(speed.x, -1.5f);
				break;
			}
		}

	}

	// spawned coffins
	private LinkedList<Coffin> coffins = new LinkedList<Coffin>();

	// The animation frames for cacerola (pan zombie)
	private TextureRegion[] cacerolaFrames = new TextureRegion[5];

	// The cooldown given to the next spawned cacerola zombie
	private int panPoints = 0;
	// The cooldown given to the next spawned cerebro zombie
	private int brainPoints = 0;

	// The tornillos animation frames
	private TextureRegion[] tornilloFrames = new TextureRegion[2];

	// load sounds
	private void loadSounds() {
		// shot sound
		if (!assets.isLoaded("sounds/sfx/shot.ogg")) {
			// finishLoading blocks until the queued asset is ready, so the assets.get calls below
			// find it. Assets already loaded by an earlier screen are reused.
			assets.load("sounds/sfx/shot.ogg", Sound.class);
			assets.finishLoading();
		}

		// pang sound
		if (!assets.isLoaded("sounds/sfx/pang.ogg")) {
			assets.load("sounds/sfx/pang.ogg", Sound.class);
			assets.finishLoading();
		}

		// music
		if (!assets.isLoaded("sounds/music/level.ogg")) {
			assets.load("sounds/music/level.ogg", Music.class);
			assets.finishLoading();
		}

		// boss music
		if (!assets.isLoaded("sounds/music/calabaza.ogg")) {
			assets.load("sounds/music/calabaza.ogg", Music.class);
			assets.finishLoading();
		}

		shotSound = assets.get("sounds/sfx/shot.ogg", Sound.class);
		levelMusic = assets.get("sounds/music/level.ogg", Music.class);
		// Both tracks loop until they are stopped explicitly.
		levelMusic.setLooping(true);
		calabazaMusic = assets.get("sounds/music/calabaza.ogg", Music.class);
		calabazaMusic.setLooping(true);
	}

	// frames before the boss can appear
	private final int bossSpawnTick = 3450;
	// frames after the coffins appear before the level ends
	private final int timeLimit = 1500;

	// initialize zombies method
	private void initZombies() {
		// zombie spawners
		loadChicoZombies();
		// Chica enemies are built with chicoFrameCounts, which only loadChicoZombies fills, so
		// chico must be loaded first.
		loadChicaZombies();
		loadTinCanZombies();
		loadBrainZombies();
		loadCrateZombies();
		loadMummyZombies();

	}

	// spawned zombies
	private LinkedList<Enemy> enemies = new LinkedList<Enemy>();

	// spawn zombie method
	private void spawnZombie(World world, Player player,
			CollisionListener listener, Vector2 spawnPos, boolean spawnFacingRight,
			float patrolStart, float patrolEnd, String moveDir,
			TextureRegion[] zombieFrames, boolean isFree, String type,
			float wSpeed, int[] frameCounts, boolean intelligent) {
		// Cerebro and cacerola enemies take their cooldown from brainPoints or panPoints as the
		// caller last set them.
		currentEnemy = new Enemy(this.assets, this.stage,
				world, player, listener, spawnPos, patrolStart,
				patrolEnd, moveDir, zombieFrames, isFree, wSpeed, frameCounts,
				intelligent, type);
		currentEnemy.setName(type);
		if(type.equals("cerebro"))
			currentEnemy.setBrainCooldown(brainPoints);
		if(type.equals("cacerola"))
			currentEnemy.setPanCooldown(panPoints);
		enemies.add(currentEnemy);
		stage.addActor(currentEnemy);

	}

	/**
	 * handleInput - translate input state into player actions (move, jump,
	 * shoot).
	 */
	public void handleInput() {
		if (!contactListener.getPlayerHurt()) {
			
			if (hudController.isRightHeld()) {
				player.moveRight();
			}
			if (hudController.isLeftHeld()) {
				player.moveLeft();
			}

			if (hudController.isJumpPressed()) {
				player.jump();
			}

			if (hudController.isJumpAltPressed()) {
				// While a shot is in progress, the return leaves the alternate-jump press
				// uncleared, so the shot fires on a later frame once shooting ends.
				if (player.shooting) {
					return;
				}

				// The press is cleared before shooting, so one tap fires a single shot.
				hudController.clearJumpAltPressed();
				player.shoot();
				shotSound.play();
			}

		}

	}

	// The zombie spawn positions, reused for the coffins
	private LinkedList<Vector2> spawnPositions = new LinkedList<Vector2>();

	// The kind of the last freed zombie
	private String spawnKind = "";
	// The level label passed to the HUD
	private final String levelLabel = "30 1-3";
	// The Tiled map of the level
	private final String tmxPath = "gfx/tmx/level30/level30_2.tmx";
	// The identifier for the level being played
	private final String levelName = "level30_3";
	// The name of the coffin actors
	private final String coffinName = "ataud";
	// I18N message bundle for language specific strings
	I18NBundle bundle;
	// UI skin
	Skin uiSkin;

	// load level map
	private void loadLevelMap() {

		// Shapes are initialized before any layer becomes bodies and disposed only after the last
		// layer.
		MapPhysics.initShapes();

		MapPhysics.createRectangleBodies(physicsWorld, tiledMap, ZombieGame.leftWallTag, ZombieGame.leftWallTag, false);
		MapPhysics.createRectangleBodies(physicsWorld, tiledMap, ZombieGame.leftColumnTag, ZombieGame.leftColumnTag, false);
		MapPhysics.createRectangleBodies(physicsWorld, tiledMap, ZombieGame.spikesTag, ZombieGame.spikesTag, false);
		MapPhysics.createRectangleBodies(physicsWorld, tiledMap, ZombieGame.ceilingTag, ZombieGame.ceilingTag, false);
		MapPhysics.createRectangleBodies(physicsWorld, tiledMap, ZombieGame.stopBubblesTag, ZombieGame.stopBubblesTag, false);
		MapPhysics.createRectangleBodies(physicsWorld, tiledMap, ZombieGame.stopsTag, ZombieGame.stopsTag, true);
		MapPhysics.createRectangleBodies(physicsWorld, tiledMap, ZombieGame.rightColumnTag, ZombieGame.rightColumnTag, false);
		MapPhysics.createRectangleBodies(physicsWorld, tiledMap, ZombieGame.platformsTag, ZombieGame.platformsTag, false);
		MapPhysics.createRectangleBodies(physicsWorld, tiledMap, ZombieGame.rightWallTag, ZombieGame.rightWallTag, false);
		MapPhysics.createRectangleBodies(physicsWorld, tiledMap, ZombieGame.columnTopStopTag, ZombieGame.columnTopStopTag, false);
		
		MapPhysics.createPolylineBodies(physicsWorld, tiledMap, ZombieGame.groundTag, ZombieGame.groundTag, false);

		// disposeShapes runs last, after every create call that may use the shapes.
		MapPhysics.disposeShapes();
	}
	
	// The tmx map loader used to load Tiled maps
	private TmxMapLoader tmxLoader;

	// The world used to hold Box2D bodies
	private World physicsWorld;

	// spawned boss
	public Boss boss = null;

	// level has ended
	private boolean levelEnded = false;
	// map projection reference
	private Matrix4 mapProjection;
	// boss spawned
	private boolean bossSpawned = false;
	// the momia animation frames
	private TextureRegion[] momiaFrames = new TextureRegion[4];

	// HUD hudController
	private Hud hudController;

	// The asset manager used to load and manage game assets
	private final AssetManager assets = game.getAssets();

	// The chico and chica frame counts
	private int[] chicoFrameCounts = new int[2];
	// The tornillos frame counts
	private int[] tornilloFrameCounts = new int[2];
	// The cerebro frame counts
	private int[] cerebroFrameCounts = new int[3];
	// The cacerola frame counts
	private int[] cacerolaFrameCounts = new int[3];
	// The momia frame counts
	private int[] momiaFrameCounts = new int[4];

	// The sound effect played when the player fires
	private Sound shotSound;

	// The wide frame for the caught tornillos zombie
	private TextureRegion tornilloWideRegion2;

	// The small frame for the caught cerebro zombie
	private TextureRegion cacerolaFrameRegion;

	// ready for a new level?
	boolean levelDone = false;

	// The last coffin spawned
	private Coffin currentCoffin = null;

	// The coffin graphic
	private TextureRegion coffinRegion;
	// The last caught zombie spawned
	private ZombieActor spawnedEnemy;

	// The wide frame for the caught cacerola zombie
	private TextureRegion momiaWideRegion;

	// The small frame for the caught tornillos zombie
	private TextureRegion tornilloWideRegion;
	// The third frame for the caught tornillos zombie
	private TextureRegion tornilloCaughtRegion;

	// The small frame for the caught momia zombie
	private TextureRegion momiaSpriteRegion;
	// The small frame for the caught cacerola zombie
	private TextureRegion momiaFrameRegion;
	// The wide frame for the caught momia zombie
	private TextureRegion momiaFrameRegion2;
	// The third frame for the caught momia zombie
	private TextureRegion momiaCaughtRegion;

	// The moving platform
	private MovingPlatform movingPlatform = null;
	// The ninja graphics sheet
	private Texture ninjaSheet;
	// The wide frame for the caught chico zombie
	private TextureRegion idleFrameRegion;
	// The third frame for the caught chico zombie
	private TextureRegion walkFrameRegion;

	// The texture regions for player animation frames
	private TextureRegion[] playerFrames;
	// The third frame for the caught cerebro zombie
	private TextureRegion cerebroFrameRegion;

	// The boss graphic
	private TextureRegion bonusRegion;
}
