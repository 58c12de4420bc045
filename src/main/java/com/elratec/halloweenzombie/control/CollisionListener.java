/*
 * Implements a Box2D contact listener that identifies each contact by the tag stored as fixture
 * user data, matching pairs in either order. beginContact and endContact mostly mirror each other:
 * a flag set when a pair starts touching is cleared when it stops, and other code reads those
 * flags through the getters. They also set fields or call methods on the actor kept as the body's
 * user data. preSolve runs on each step while fixtures touch and only ever disables contacts,
 * which decides which pairs pass through each other. Scoring and achievements come from player
 * contacts with bubbles and items, and postSolve does nothing.
 */
package com.elratec.halloweenzombie.control;

import com.elratec.halloweenzombie.ZombieGame;
import com.elratec.halloweenzombie.actor.Coffin;
import com.elratec.halloweenzombie.actor.Crate;
import com.elratec.halloweenzombie.actor.Enemy;
import com.elratec.halloweenzombie.actor.HazardActor;
import com.elratec.halloweenzombie.actor.MovingPlatform;
import com.elratec.halloweenzombie.actor.Platform;
import com.elratec.halloweenzombie.actor.Player;
import com.elratec.halloweenzombie.actor.Projectile;
import com.elratec.halloweenzombie.actor.ProjectileActor;
import com.elratec.halloweenzombie.actor.ZombieActor;
import com.badlogic.gdx.maps.Map;
import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.physics.box2d.ContactImpulse;
import com.badlogic.gdx.physics.box2d.ContactListener;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.Manifold;
import com.badlogic.gdx.utils.Timer;

/**
 * Each branch casts the body user data to the actor class expected for that tag, so a body whose
 * user data is of another class fails with ClassCastException. The blocks are independent ifs
 * rather than else-ifs, so one contact can match and run several blocks.
 */
public class CollisionListener implements ContactListener {
	
	private boolean hitFlag = false;
	/**
	 * These two flags are single booleans, not counts. The first end of any matching wall or
	 * column pair clears the flag, even if another matching fixture is still touching.
	 */
	private boolean touchingLeft = false;
	private boolean touchingRight = false;
	/**
	 * Set by contacts with spikes, the axe blade, a zombie and calabaza. Nothing in this class
	 * sets it back to false, and it is package-visible rather than private.
	 */
	boolean playerHurt = false;
	/**
	 * True only between a player–topes begin, made while the player was not rising, and the next
	 * end of any player–topes pair.
	 */
	private boolean playerOnTop = false;
	private boolean onMovingTop = false;
	/**
	 * Several sources set this flag: footplayer on ground-like fixtures, footplayer on
	 * topesarribacolumna, and the player on muelle. The end of any one of them clears it. For
	 * example, a foot resting on both suelo and plataformas reads false as soon as it leaves
	 * plataformas.
	 */
	private boolean onPlatform = false;
	private boolean reservedFlag = false;
	/**
	 * Set only by footplayer–plataformamovil. endContact clears it in two separate blocks for that
	 * same pair.
	 */
	private boolean onMovingPlatform = false;
	private boolean bouncing = false;
	/**
	 * No initializer, so Java starts it at false like the other flags.
	 */
	private boolean onColumnTop;
	/**
	 * Each lever flag reads true only while the player overlaps that lever fixture.
	 */
	private boolean lever1Pressed = false;
	private boolean lever2Pressed = false;
	private boolean spareFlag = false;
	private boolean bubbleHit = false;
	private boolean zombieBlocked = false;
	/**
	 * Sticky: it is set by a bullet–zombie begin and cleared only by resetBulletHit, not by
	 * endContact.
	 */
	private boolean bulletHit = false;
	/**
	 * Score amounts passed to Hud.addScore. Bubble names map to 100 through 900, and coffin names
	 * map to 1000 through 90000.
	 */
	private final int  points100    =   100;
	private final int  points200    =   200;
	private final int	points300 	=   300;
	private final int	points400	=   400;
	private final int	points500	=   500;
	private final int	points600	=   600;
	private final int	points800	=   800;
	private final int	points900	=   900;
	private final int	points1000	=   1000;
	private final int	points10000	=   10000;
	private final int	points15000	=   15000;
	private final int	points25000	=   25000;
	private final int	points50000	=   50000;
	private final int	points90000	=   90000;
	private boolean paused = false;
	private boolean dead = false;
	private boolean footZombieOnMovingPlatform = false;
	private boolean zombieOnFloor = false;
	private boolean active = false;
	private Map map = null;
	private String floorBelowTag = "essueloabajo";
	private String noFloorTag = "nosuelo";

	/**
	 * No setup is done; every field starts from its initializer.
	 */
	public CollisionListener() {
	}

	/**
	 * Order-independent tag match: the pair holds if A equals objA and B equals objB, or the other
	 * way round. For example, with A "suelo" and B "zombie", a call with ("zombie", "suelo") fails
	 * the first test and passes the second. A same-tag query such as ("zombie", "zombie") needs
	 * both fixtures tagged that way.
	 */
	private boolean isContactBetween(Contact contact, Object objA, Object objB) {
		boolean result = false;
		Object userDataA = contact.getFixtureA().getUserData();
		Object userDataB = contact.getFixtureB().getUserData();
		// A fixture with no user data never matches, so untagged fixtures fall through every block
		// below.
		if (userDataA == null || userDataB == null)
			return false;
		// Uses the user data's own equals against the tag strings, so non-String user data matches
		// only if its equals accepts the string.
		if (userDataA.equals(objA) && userDataB.equals(objB)) {
			result = true;
		} else if (userDataA.equals(objB) && userDataB.equals(objA)) {
			result = true;
		}
		return result;
	}

	public boolean getOnMovingTop() {
		return onMovingTop;
	}

	public boolean getOnColumnTop() {
		return onColumnTop;
	}

	/**
	 * Runs once when two fixtures start touching, and sensors also report here. The cast side in
	 * each block is found by checking which fixture carries the actor tag.
	 */
	@Override
	public void beginContact(Contact contact) {

		Fixture a = contact.getFixtureA();
		Fixture b = contact.getFixtureB();

		if (isContactBetween(contact, "cacerola", "techo")
				|| isContactBetween(contact, "cacerola", "suelo")
				|| isContactBetween(contact, "cacerola", "paredizquierda")
				|| isContactBetween(contact, "cacerola", "paredderecha")
				|| isContactBetween(contact, "cacerola", "pararburbujas")) {

			// A disable made in beginContact lasts only for the current step, because the engine
			// re-enables each contact at the start of every step. Only the preSolve blocks keep a
			// pair passing through.
			contact.setEnabled(false);

			// Only a flag is set on the ProjectileActor, because Box2D does not allow destroying a
			// body while the world is locked inside a callback.
			if (a.getUserData().equals("cacerola")) {
				((ProjectileActor) a.getBody().getUserData())
						.setDestroyed(true);
			} else if (b.getUserData().equals("cacerola")) {
				((ProjectileActor) b.getBody().getUserData())
						.setDestroyed(true);
			}

		}

		// Spikes, the axe blade and zombies each hurt the player and skip the collision response
		// for this step.
		if (isContactBetween(contact, "player", "pinchos")) {
			contact.setEnabled(false);
			playerHurt = true;
		}

		// launch(true) is paired with launch(false) in endContact, so the Platform sees the spring
		// pressed only while the player touches it.
		if (isContactBetween(contact, "player", "muelle")) {

			onPlatform = true;

			if (a.getUserData().equals("muelle")) {
				((Platform) a.getBody().getUserData()).launch(true);
			} else if (b.getUserData().equals("muelle")) {
				((Platform) b.getBody().getUserData()).launch(true);
			}

		}

		if (isContactBetween(contact, "player", "hojadehacha")) {
			contact.setEnabled(false);
			playerHurt = true;
		}

		// Only the ghost's aura fixture reacts. The Enemy on that body starts chasing.
		if (isContactBetween(contact, "player", "aurafantasma")) {

			if (a.getUserData().equals("aurafantasma")) {
				((Enemy) a.getBody().getUserData()).setChasing(true);
			} else if (b.getUserData().equals("aurafantasma")) {
				((Enemy) b.getBody().getUserData()).setChasing(true);
			}

		}

		// The Projectile is told to explode, and then a task built on this listener runs 0.2
		// seconds later through the libGDX Timer. Each new contact schedules another task.
		if (isContactBetween(contact, "player", "cerebro")) {

			if (a.getUserData().equals("cerebro")) {
				((Projectile) a.getBody().getUserData()).explode(true);
			} else if (b.getUserData().equals("cerebro")) {
				((Projectile) b.getBody().getUserData()).explode(true);
			}

			Timer.Task task = new ShieldResetTask(this);
			Timer.schedule(task, 0.2f);

		}

		// Same shape as the cerebro case, but it flags the ProjectileActor destroyed and schedules
		// a ShieldTimerTask instead.
		if (isContactBetween(contact, "player", "cacerola")) {

			if (a.getUserData().equals("cacerola")) {
				((ProjectileActor) a.getBody().getUserData())
						.setDestroyed(true);
			} else if (b.getUserData().equals("cacerola")) {
				((ProjectileActor) b.getBody().getUserData())
						.setDestroyed(true);
			}

			Timer.Task task = new ShieldTimerTask(this);
			Timer.schedule(task, 0.2f);

		}

		// Levers are held states rather than toggles: endContact clears them when the player steps
		// off.
		if (isContactBetween(contact, "player", "palanca1")) {
			lever1Pressed = true;
		}

		if (isContactBetween(contact, "player", "palanca2")) {
			lever2Pressed = true;
		}

		if (isContactBetween(contact, "player", "zombie")) {
			contact.setEnabled(false);
			playerHurt = true;
		}

		// Wall contacts match both this block and the directional blocks below, so a zombie
		// hitting paredderecha gets blocked and movingRight in the same call.
		if (isContactBetween(contact, "zombie", "paredderecha")
				|| isContactBetween(contact, "zombie", "paredizquierda")
				|| isContactBetween(contact, "zombie", "columnaizquierda")
				|| isContactBetween(contact, "zombie", "columnaderecha")
				|| isContactBetween(contact, "zombie", "topesplatfmovil")) {
			if (a.getUserData().equals("zombie")) {
				((Enemy) a.getBody().getUserData()).blocked = true;
			} else if (b.getUserData().equals("zombie")) {
				((Enemy) b.getBody().getUserData()).blocked = true;
			}

		}

		if (isContactBetween(contact, "zombie", "paredderecha")) {
			if (a.getUserData().equals("zombie")) {
				((Enemy) a.getBody().getUserData()).movingRight = true;
			} else if (b.getUserData().equals("zombie")) {
				((Enemy) b.getBody().getUserData()).movingRight = true;
			}
		}

		if (isContactBetween(contact, "zombie", "paredizquierda")) {
			if (a.getUserData().equals("zombie")) {
				((Enemy) a.getBody().getUserData()).movingLeft = true;
			} else if (b.getUserData().equals("zombie")) {
				((Enemy) b.getBody().getUserData()).movingLeft = true;
			}
		}

		// suelo sets movingUp and techo sets movingDown on the Enemy, and endContact clears both
		// when the contact ends.
		if (isContactBetween(contact, "zombie", "suelo")) {
			if (a.getUserData().equals("zombie")) {
				((Enemy) a.getBody().getUserData()).movingUp = true;
			} else if (b.getUserData().equals("zombie")) {
				((Enemy) b.getBody().getUserData()).movingUp = true;
			}
		}

		if (isContactBetween(contact, "zombie", "techo")) {
			if (a.getUserData().equals("zombie")) {
				((Enemy) a.getBody().getUserData()).movingDown = true;
			} else if (b.getUserData().equals("zombie")) {
				((Enemy) b.getBody().getUserData()).movingDown = true;
			}
		}

		// Column tops count as ground too, so onPlatform is set alongside onColumnTop. Both are
		// cleared together on the matching end.
		if (isContactBetween(contact, "footplayer", "topesarribacolumna")) {
			onColumnTop = true;
			onPlatform = true;
		}

		// Colisiones
		if (isContactBetween(contact, "player", "paredderecha")
				|| isContactBetween(contact, "player", "columnaderecha")) {
			touchingRight = true;
		}
		if (isContactBetween(contact, "player", "paredizquierda")
				|| isContactBetween(contact, "player", "columnaizquierda")) {
			touchingLeft = true;
		}

		if (isContactBetween(contact, "footplayer", "plataformas")
				|| isContactBetween(contact, "footplayer", "suelo")
				|| isContactBetween(contact, "footplayer", "columnaizquierda")
				|| isContactBetween(contact, "footplayer", "columnaderecha")
				|| isContactBetween(contact, "footplayer", "plataformamovil")) {
			// Nos permite determinar si el jugador está saltando o cayendo
			onPlatform = true;
		}

		if (isContactBetween(contact, "footplayer", "plataformamovil")) {
			onMovingPlatform = true;
		}

		// El sensor footzombie puede detectar una plataforma movil o no, con
		// lo que se cambia su estado a volador si es este el caso.

		if (isContactBetween(contact, "footzombie", "plataformamovil")) {
			if (a.getUserData().equals("footzombie")) {
				((Enemy) a.getBody().getUserData()).flying = true;
			} else if (b.getUserData().equals("footzombie")) {
				((Enemy) b.getBody().getUserData()).flying = true;
			}
		}

		if (isContactBetween(contact, "footzombie", "plataformas")
				|| isContactBetween(contact, "footzombie", "suelo")
				|| isContactBetween(contact, "footzombie",
						"topesarribacolumna")) {
			if (a.getUserData().equals("footzombie")) {
				((Enemy) a.getBody().getUserData()).onGround = true;
			} else if (b.getUserData().equals("footzombie")) {
				((Enemy) b.getBody().getUserData()).onGround = true;
			}
		}

		// Only the zombie side is acted on. The sensor's own body is not cast or touched.
		if (isContactBetween(contact, "sensorsaltozombie", "zombie")) {
			if (a.getUserData().equals("zombie")) {
				((Enemy) a.getBody().getUserData()).hop();
			} else if (b.getUserData().equals("zombie")) {
				((Enemy) b.getBody().getUserData()).hop();
			}
		}

		// Determinar si el jugador ha golpeado a un zombie y cuales burbujas
		// deben ser estalladas

		if (isContactBetween(contact, "bullet", "zombie")) {
			bulletHit = true;
			// Deshabilitamos al zombie
			if (a.getUserData().equals("zombie")) {
				((Enemy) a.getBody().getUserData()).disabled = true;
			} else if (b.getUserData().equals("zombie")) {
				((Enemy) b.getBody().getUserData()).disabled = true;
			}
		}

		// Popping a bubble flags the ZombieActor for removal, plays its sound, bumps a counter and
		// then scores by name. The name chain runs after removal is flagged, so an unknown name
		// still pops the bubble and bumps the counter but adds no score.
		if (isContactBetween(contact, "player", "zombieburbuja")) {
			bubbleHit = true;

			if (a.getUserData().equals("zombieburbuja")) {

				((ZombieActor) a.getBody().getUserData()).pendingRemoval = true;
				((ZombieActor) a.getBody().getUserData()).playPangSound();
				// A static counter shared by every ZombieActor, raised by one for each popped
				// bubble.
				ZombieActor.groupIndex++;

				// compareTo(...) == 0 behaves as equals here. For example, "momia" fails the first
				// four tests, reaches the inner chain and scores 600.
				if ((((ZombieActor) a.getBody().getUserData()).getName()
						.compareTo("chico")) == 0) {
					Hud.addScore(points100);
				} else if ((((ZombieActor) a.getBody().getUserData())
						.getName().compareTo("chica")) == 0) {
					Hud.addScore(points200);
				} else if ((((ZombieActor) a.getBody().getUserData())
						.getName().compareTo("tornillos")) == 0) {
					Hud.addScore(points300);
				} else if ((((ZombieActor) a.getBody().getUserData())
						.getName().compareTo("cerebro")) == 0) {
					Hud.addScore(points400);
				} else {
					if ((((ZombieActor) a.getBody().getUserData())
							.getName().compareTo("cacerola")) == 0) {
						Hud.addScore(points500);
					} else if ((((ZombieActor) a.getBody()
							.getUserData()).getName().compareTo("momia")) == 0) {
						Hud.addScore(points600);
					} else if ((((ZombieActor) a.getBody()
							.getUserData()).getName().compareTo("fantasma")) == 0) {
						Hud.addScore(points800);
					} else if ((((ZombieActor) a.getBody()
							.getUserData()).getName().compareTo("calabaza")) == 0) {
						Hud.addScore(points900);
					}
				}
			} else if (b.getUserData().equals("zombieburbuja")) {

				((ZombieActor) b.getBody().getUserData()).pendingRemoval = true;
				((ZombieActor) b.getBody().getUserData()).playPangSound();
				ZombieActor.groupIndex++;

				if ((((ZombieActor) b.getBody().getUserData()).getName()
						.compareTo("chico")) == 0) {
					Hud.addScore(points100);
				} else if ((((ZombieActor) b.getBody().getUserData())
						.getName().compareTo("chica")) == 0) {
					Hud.addScore(points200);
				} else if ((((ZombieActor) b.getBody().getUserData())
						.getName().compareTo("tornillos")) == 0) {
					Hud.addScore(points300);
				} else if ((((ZombieActor) b.getBody().getUserData())
						.getName().compareTo("cerebro")) == 0) {
					Hud.addScore(points400);
				} else {
					if ((((ZombieActor) b.getBody().getUserData())
							.getName().compareTo("cacerola")) == 0) {
						Hud.addScore(points500);
					} else if ((((ZombieActor) b.getBody()
							.getUserData()).getName().compareTo("momia")) == 0) {
						Hud.addScore(points600);
					} else if ((((ZombieActor) b.getBody()
							.getUserData()).getName().compareTo("fantasma")) == 0) {
						Hud.addScore(points800);
					} else if ((((ZombieActor) b.getBody()
							.getUserData()).getName().compareTo("calabaza")) == 0) {
						Hud.addScore(points900);
					}
				}

			}
		}

		// Landing on "topes": a falling player (y < 0) loses horizontal speed but keeps the
		// vertical speed. For example, (3, -5) becomes (0, -5). playerOnTop is set only when the
		// player is not rising, yet endContact clears it whatever the player's motion.
		if (isContactBetween(contact, "player", "topes")) {
			if (a.getUserData().equals("player")) {

				if (a.getBody().getLinearVelocity().y < 0) {
					a.getBody().setLinearVelocity(0,
							a.getBody().getLinearVelocity().y);
				}

				// Rising is read at the moment of contact only.
				if (!((Player) a.getBody().getUserData()).isRising()) {
					playerOnTop = true;
				}
			} else if (b.getUserData().equals("player")) {

				if (b.getBody().getLinearVelocity().y < 0) {
					b.getBody().setLinearVelocity(0,
							b.getBody().getLinearVelocity().y);
				}

				if (!((Player) b.getBody().getUserData()).isRising()) {
					playerOnTop = true;
				}

			}
		}

		// While touching topes, the zombie's jumpDisabled stays true. The matching end clears it.
		if (isContactBetween(contact, "zombie", "topes")) {
			if (a.getUserData().equals("zombie")) {
				((Enemy) a.getBody().getUserData()).jumpDisabled = true;
			} else if (b.getUserData().equals("zombie")) {
				((Enemy) b.getBody().getUserData()).jumpDisabled = true;
			}
		}

		// Tracks the player against the moving-platform stops, and getOnMovingTop exposes it.
		if (isContactBetween(contact, "player", "topesplatfmovil")) {
			onMovingTop = true;
		}

		// The coffin is marked hit and opened before scoring. "ataud" gives 1000. The names
		// ZombieGame.skullAchievementId, tombAchievementId, greenDiamondAchievementId,
		// redDiamondAchievementId and violetDiamondAchievementId give 10000, 15000, 25000, 50000
		// and 90000, and each also unlocks that achievement and stores its flag. A name matching
		// none of these only opens.
		if (isContactBetween(contact, "player", "item")) {
			// The Coffin is marked hit and launched before its name is checked. Scoring does not
			// depend on the previous value of hit, so each new begin of this pair runs the name
			// chain again.
			if (a.getUserData().equals("item")) {

				((Coffin) a.getBody().getUserData()).hit = true;
				((Coffin) a.getBody().getUserData()).launch();

				if ((((Coffin) a.getBody().getUserData()).getName()
						.compareTo("ataud")) == 0) {
					Hud.addScore(points1000);
				} else if ((((Coffin) a.getBody().getUserData())
						.getName().compareTo(ZombieGame.skullAchievementId)) == 0) {
					Hud.addScore(points10000);
					// Two service calls follow the score: one unlocks the achievement by id, and
					// the other stores a tag with the same value as key and value.
					ZombieGame.services.unlockAchievement(ZombieGame.skullAchievementId);
					ZombieGame.services.putIfAbsent(ZombieGame.tagA,
							ZombieGame.tagA);
				} else if ((((Coffin) a.getBody().getUserData())
						.getName().compareTo(ZombieGame.tombAchievementId)) == 0) {
					Hud.addScore(points15000);
					ZombieGame.services.unlockAchievement(ZombieGame.tombAchievementId);
					ZombieGame.services.putIfAbsent(ZombieGame.tagB,
							ZombieGame.tagB);
				} else {
					if ((((Coffin) a.getBody().getUserData()).getName()
							.compareTo(ZombieGame.greenDiamondAchievementId)) == 0) {
						Hud.addScore(points25000);
						ZombieGame.services.unlockAchievement(ZombieGame.greenDiamondAchievementId);
						ZombieGame.services.putIfAbsent(ZombieGame.tagC,
								ZombieGame.tagC);
					} else if ((((Coffin) a.getBody().getUserData())
							.getName().compareTo(ZombieGame.redDiamondAchievementId)) == 0) {
						Hud.addScore(points50000);
						ZombieGame.services.unlockAchievement(ZombieGame.redDiamondAchievementId);
						ZombieGame.services.putIfAbsent(ZombieGame.tagD,
								ZombieGame.tagD);
					} else if ((((Coffin) a.getBody().getUserData())
							.getName().compareTo(ZombieGame.violetDiamondAchievementId)) == 0) {
						Hud.addScore(points90000);
						ZombieGame.services.unlockAchievement(ZombieGame.violetDiamondAchievementId);
						ZombieGame.services.putIfAbsent(ZombieGame.violetDiamondAchievementId,
								ZombieGame.violetDiamondAchievementId);
					}
				}

			} else if (b.getUserData().equals("item")) {

				((Coffin) b.getBody().getUserData()).hit = true;
				((Coffin) b.getBody().getUserData()).launch();

				if ((((Coffin) b.getBody().getUserData()).getName()
						.compareTo("ataud")) == 0) {
					Hud.addScore(points1000);

				} else if ((((Coffin) b.getBody().getUserData())
						.getName().compareTo(ZombieGame.skullAchievementId)) == 0) {
					Hud.addScore(points10000);
					ZombieGame.services.unlockAchievement(ZombieGame.skullAchievementId);
					ZombieGame.services.putIfAbsent(ZombieGame.tagA,
							ZombieGame.tagA);
				} else if ((((Coffin) b.getBody().getUserData())
						.getName().compareTo(ZombieGame.tombAchievementId)) == 0) {
					Hud.addScore(points15000);
					ZombieGame.services.unlockAchievement(ZombieGame.tombAchievementId);
					ZombieGame.services.putIfAbsent(ZombieGame.tagB,
							ZombieGame.tagB);
				} else {
					if ((((Coffin) b.getBody().getUserData()).getName()
							.compareTo(ZombieGame.greenDiamondAchievementId)) == 0) {
						Hud.addScore(points25000);
						ZombieGame.services.unlockAchievement(ZombieGame.greenDiamondAchievementId);
						ZombieGame.services.putIfAbsent(ZombieGame.tagC,
								ZombieGame.tagC);
					} else if (
							(((Coffin) b.getBody().getUserData())
									.getName().compareTo(ZombieGame.redDiamondAchievementId)) == 0) {
						Hud.addScore(points50000);
						ZombieGame.services.unlockAchievement(ZombieGame.redDiamondAchievementId);
						ZombieGame.services.putIfAbsent(ZombieGame.tagD,
								ZombieGame.tagD);
					} else if (
							(((Coffin) b.getBody().getUserData())
									.getName().compareTo(ZombieGame.violetDiamondAchievementId)) == 0) {
						Hud.addScore(points90000);
						ZombieGame.services.unlockAchievement(ZombieGame.violetDiamondAchievementId);
						ZombieGame.services.putIfAbsent(ZombieGame.violetDiamondAchievementId,
								ZombieGame.violetDiamondAchievementId);
					}
				}

			}
		}

		// Colision entre el jugador y el cohete, para activarlo

		if (isContactBetween(contact, "player", "cohete")) {
			// Touching the cohete activates its Crate. No code in this listener deactivates it.
			if (a.getUserData().equals("cohete")) {
				((Crate) a.getBody().getUserData()).setActive(true);

			} else if (b.getUserData().equals("cohete")) {
				((Crate) b.getBody().getUserData()).setActive(true);
			}
		}

	}

	public boolean getPlayerHurt() {
		return playerHurt;
	}

	public boolean getPlayerOnTop() {
		return playerOnTop;
	}

	public boolean getOnPlatform() {
		return onPlatform;
	}

	/**
	 * Called when a touching pair separates, including pairs whose response was disabled. Most
	 * blocks undo a flag that beginContact set for the same pair.
	 */
	@Override
	public void endContact(Contact contact) {

		Fixture a = contact.getFixtureA();
		Fixture b = contact.getFixtureB();

		// The same flag is cleared again in the footplayer–plataformamovil block further down.
		if (isContactBetween(contact, "footplayer", "plataformamovil")) {
			onMovingPlatform = false;
		}

		// The pair is matched through ZombieGame tag fields, but the stop side is picked by the
		// literal "tope1hacha". When the blade leaves this stop, the HazardActor on the stop body
		// gets spin(-0.5f).
		if (isContactBetween(contact, ZombieGame.axeStop1Tag, ZombieGame.axeBladeTag)) {

			if (a.getUserData().equals("tope1hacha")) {
				((HazardActor) a.getBody().getUserData())
						.spin(-0.5f);
			} else if (b.getUserData().equals("tope1hacha")) {
				((HazardActor) b.getBody().getUserData())
						.spin(-0.5f);
			}
		}

		// Leaving stop 2 calls spin with the opposite sign, 0.5f, from the one used for stop 1.
		if (isContactBetween(contact, ZombieGame.axeStop2Tag, ZombieGame.axeBladeTag)) {

			if (a.getUserData().equals("tope2hacha")) {
				((HazardActor) a.getBody().getUserData())
						.spin(0.5f);
			} else if (b.getUserData().equals("tope2hacha")) {
				((HazardActor) b.getBody().getUserData())
						.spin(0.5f);
			}
		}

		if (isContactBetween(contact, "player", "plataformas")
				|| isContactBetween(contact, "player", "plataformamovil")) {
			if (a.getUserData().equals("player")) {

				// On separation the contact is left enabled unless the player is rising, in which
				// case it is disabled.
				if ((((Player) a.getBody().getUserData())
						.isRising() == false)
						|| (a.getBody().getUserData().toString() == "paredes")) {

					contact.setEnabled(true);
				} else {
					contact.setEnabled(false);
				}
			} else if (b.getUserData().equals("player")) {

				if (!((Player) b.getBody().getUserData()).isRising()
						|| (b.getBody().getUserData().toString() == "paredes")) {

					contact.setEnabled(true);
				} else {
					contact.setEnabled(false);
				}
			}
		}

		// Clears both flags together, mirroring the begin block.
		if (isContactBetween(contact, "footplayer", "topesarribacolumna")) {
			onColumnTop = false;
			onPlatform = false;
		}

		// Releases the spring with launch(false) and clears onPlatform, even if the foot is still
		// on other ground.
		if (isContactBetween(contact, "player", "muelle")) {
			onPlatform = false;

			if (a.getUserData().equals("muelle")) {
				((Platform) a.getBody().getUserData()).launch(false);
			} else if (b.getUserData().equals("muelle")) {
				((Platform) b.getBody().getUserData()).launch(false);
			}
		}
		// Colisiones
		if (isContactBetween(contact, "player", "paredderecha")
				|| isContactBetween(contact, "player", "columnaderecha")) {
			touchingRight = false;
		}
		if (isContactBetween(contact, "player", "paredizquierda")
				|| isContactBetween(contact, "player", "columnaizquierda")) {
			touchingLeft = false;
		}

		// Any single ground pair ending clears onPlatform, whatever other ground the foot still
		// touches.
		if (isContactBetween(contact, "footplayer", "plataformas")
				|| isContactBetween(contact, "footplayer", "suelo")
				|| isContactBetween(contact, "footplayer", "columnaizquierda")
				|| isContactBetween(contact, "footplayer", "columnaderecha")
				|| isContactBetween(contact, "footplayer", "plataformamovil")) {
			// Nos permite determinar si el jugador está saltando o cayendo
			onPlatform = false;
		}

		if (isContactBetween(contact, "footplayer", "plataformamovil")) {
			onMovingPlatform = false;
			if (a.getUserData().equals("plataformamovil")) {
				// Only looping MovingPlatforms are paused when the player's foot leaves them.
				// Other platforms are left as they are.
				if (((MovingPlatform) a.getBody().getUserData())
						.isLoop()) {
					((MovingPlatform) a.getBody().getUserData())
							.setPaused(true);
				}
			} else if (b.getUserData().equals("plataformamovil")) {
				if (((MovingPlatform) b.getBody().getUserData())
						.isLoop()) {
					((MovingPlatform) b.getBody().getUserData())
							.setPaused(true);
				}
			}
		}

		// Undoes flying and onGround for the zombie foot sensor, mirroring beginContact.
		if (isContactBetween(contact, "footzombie", "plataformamovil")) {
			if (a.getUserData().equals("footzombie")) {
				((Enemy) a.getBody().getUserData()).flying = false;
			} else if (b.getUserData().equals("footzombie")) {
				((Enemy) b.getBody().getUserData()).flying = false;
			}
		}

		if (isContactBetween(contact, "footzombie", "plataformas")
				|| isContactBetween(contact, "footzombie", "suelo")
				|| isContactBetween(contact, "footzombie",
						"topesarribacolumna")) {
			if (a.getUserData().equals("footzombie")) {
				((Enemy) a.getBody().getUserData()).onGround = false;
			} else if (b.getUserData().equals("footzombie")) {
				((Enemy) b.getBody().getUserData()).onGround = false;
			}
		}

		// zombies
		if (isContactBetween(contact, "zombie", "plataformas")
				|| isContactBetween(contact, "zombie", "plataformamovil")) {
			// While zombieBlocked is false the contact is enabled. Otherwise it is disabled once
			// and zombieBlocked is reset to false.
			if (a.getUserData().equals("zombie")) {

				if (zombieBlocked == false
						|| a.getUserData().toString() == "paredes") {

					contact.setEnabled(true);
				} else {
					contact.setEnabled(false);
					zombieBlocked = false;
				}
			} else if (b.getUserData().equals("zombie")) {

				if (zombieBlocked == false
						|| b.getUserData().toString() == "paredes") {

					contact.setEnabled(true);
				} else {
					contact.setEnabled(false);
					zombieBlocked = false;
				}
			}
		}

		// Clears blocked on leaving any wall, column or moving-platform stop, even if the zombie
		// still touches another one.
		if (isContactBetween(contact, "zombie", "paredderecha")
				|| isContactBetween(contact, "zombie", "paredizquierda")
				|| isContactBetween(contact, "zombie", "columnaizquierda")
				|| isContactBetween(contact, "zombie", "columnaderecha")
				|| isContactBetween(contact, "zombie", "topesplatfmovil")) {
			if (a.getUserData().equals("zombie")) {
				((Enemy) a.getBody().getUserData()).blocked = false;
			} else if (b.getUserData().equals("zombie")) {
				((Enemy) b.getBody().getUserData()).blocked = false;
			}

		}

		if (isContactBetween(contact, "zombie", "paredderecha")) {
			if (a.getUserData().equals("zombie")) {
				((Enemy) a.getBody().getUserData()).movingRight = false;
			} else if (b.getUserData().equals("zombie")) {
				((Enemy) b.getBody().getUserData()).movingRight = false;
			}
		}

		if (isContactBetween(contact, "zombie", "paredizquierda")) {
			if (a.getUserData().equals("zombie")) {
				((Enemy) a.getBody().getUserData()).movingLeft = false;
			} else if (b.getUserData().equals("zombie")) {
				((Enemy) b.getBody().getUserData()).movingLeft = false;
			}
		}

		if (isContactBetween(contact, "zombie", "suelo")) {
			if (a.getUserData().equals("zombie")) {
				((Enemy) a.getBody().getUserData()).movingUp = false;
			} else if (b.getUserData().equals("zombie")) {
				((Enemy) b.getBody().getUserData()).movingUp = false;
			}
		}

		if (isContactBetween(contact, "zombie", "techo")) {
			if (a.getUserData().equals("zombie")) {
				((Enemy) a.getBody().getUserData()).movingDown = false;
			} else if (b.getUserData().equals("zombie")) {
				((Enemy) b.getBody().getUserData()).movingDown = false;
			}
		}

		// Cleared on any end of this pair, including ends where beginContact skipped setting it
		// because the player was rising.
		if (isContactBetween(contact, "player", "topes")) {
			playerOnTop = false;
		}

		// Jumping is allowed again once the zombie leaves topes.
		if (isContactBetween(contact, "zombie", "topes")) {
			if (a.getUserData().equals("zombie")) {
				((Enemy) a.getBody().getUserData()).jumpDisabled = false;
			} else if (b.getUserData().equals("zombie")) {
				((Enemy) b.getBody().getUserData()).jumpDisabled = false;
			}
		}

		if (isContactBetween(contact, "player", "topesplatfmovil")) {
			onMovingTop = false;
		}

		// Releasing either lever flag here is what makes it a hold rather than a toggle.
		if (isContactBetween(contact, "player", "palanca1")) {
			lever1Pressed = false;
		}

		if (isContactBetween(contact, "player", "palanca2")) {
			lever2Pressed = false;
		}

	}

	public boolean getOnMovingPlatform() {
		return onMovingPlatform;
	}

	public boolean getTouchingRight() {
		return touchingRight;
	}

	public boolean getTouchingLeft() {
		return touchingLeft;
	}

	/**
	 * Stays true until a caller invokes resetBulletHit.
	 */
	public boolean getBulletHit() {
		return bulletHit;
	}

	public boolean getLever1Pressed() {
		return lever1Pressed;
	}

	public boolean getLever2Pressed() {
		return lever2Pressed;
	}

	/**
	 * The only place bulletHit returns to false.
	 */
	public void resetBulletHit() {
		bulletHit = false;
	}

	/**
	 * Required by ContactListener and left empty: this class does not read impulses.
	 */
	@Override
	public void postSolve(Contact contact, ContactImpulse impulse) {

	}

	/**
	 * Runs on each step for touching non-sensor pairs before they are solved. Every block here
	 * only calls setEnabled(false), so once any block disables a contact it stays disabled for
	 * that step, and block order does not matter. Begin and end events for a disabled pair still
	 * arrive.
	 */
	@Override
	public void preSolve(Contact contact, Manifold oldManifold) {
		Fixture a = contact.getFixtureA();
		Fixture b = contact.getFixtureB();

		// Perforar plataformas

		if (isContactBetween(contact, "player", "plataformas")
				|| isContactBetween(contact, "player", "plataformamovil")) {
			// Pass-through from below. The contact is skipped only while the player is both
			// jumping and rising. It is re-evaluated each step, so once the player falls
			// mid-overlap the platform is solid again.
			if (a.getUserData().equals("player")) {
				if (((Player) a.getBody().getUserData()).isJumping()
						&& ((Player) a.getBody().getUserData())
								.isRising()
						&& a.getUserData().toString() != "paredes") {
					contact.setEnabled(false);
				}
			} else if (b.getUserData().equals("player")) {
				if (((Player) b.getBody().getUserData()).isJumping()
						&& ((Player) b.getBody().getUserData())
								.isRising()
						&& b.getUserData().toString() != "paredes") {
					contact.setEnabled(false);
				}
			}
		}

		// Zombies pass through muelle1 whichever fixture is the zombie. Both branches do the same
		// thing.
		if (isContactBetween(contact, "zombie", "muelle1")) {
			if (a.getUserData().equals("zombie")) {

				contact.setEnabled(false);
			} else if (b.getUserData().equals("zombie")) {

				contact.setEnabled(false);
			}
		}

		// Zombies pass up through platforms while rising. An Enemy named "fantasma" passes through
		// them in any direction. For example, a falling fantasma reaches the second check and is
		// disabled.
		if (isContactBetween(contact, "zombie", "plataformas")
				|| isContactBetween(contact, "zombie", "plataformamovil")) {
			if (a.getUserData().equals("zombie")) {

				if (((Enemy) a.getBody().getUserData()).isRising()
						&& a.getUserData().toString() != "paredes") {
					contact.setEnabled(false);
				}

				if (((Enemy) a.getBody().getUserData()).getName()
						.equals("fantasma")) {
					contact.setEnabled(false);
				}

			} else if (b.getUserData().equals("zombie")) {

				if (((Enemy) b.getBody().getUserData()).isRising()
						&& b.getUserData().toString() != "paredes") {
					contact.setEnabled(false);
				}

				if (((Enemy) b.getBody().getUserData()).getName()
						.equals("fantasma")) {
					contact.setEnabled(false);
				}

			}
		}

		// Only an Enemy named "fantasma" collides with topefantasma. Other zombies and the player
		// pass through it.
		if (isContactBetween(contact, "zombie", "topefantasma")
				|| isContactBetween(contact, "player", "topefantasma")) {

			if (a.getUserData().equals("zombie")) {

				if (((Enemy) a.getBody().getUserData()).getName()
						.equals("fantasma") == false) {
					contact.setEnabled(false);
				}

			} else if (b.getUserData().equals("zombie")) {

				if (((Enemy) b.getBody().getUserData()).getName()
						.equals("fantasma") == false) {
					contact.setEnabled(false);
				}

			}
			if (a.getUserData().equals("player")) {

				contact.setEnabled(false);

			} else if (b.getUserData().equals("player")) {

				contact.setEnabled(false);

			}

		}

		// A fantasma also passes through suelo, column tops and both columns, so the only level
		// fixtures it collides with are those not listed in any fantasma check.
		if (isContactBetween(contact, "zombie", "suelo")
				|| isContactBetween(contact, "zombie", "topesarribacolumna")
				|| isContactBetween(contact, "zombie", "columnaderecha")
				|| isContactBetween(contact, "zombie", "columnaizquierda")) {
			if (a.getUserData().equals("zombie")) {
				if (((Enemy) a.getBody().getUserData()).getName()
						.equals("fantasma")) {
					contact.setEnabled(false);
				}

			} else if (b.getUserData().equals("zombie")) {
				if (((Enemy) b.getBody().getUserData()).getName()
						.equals("fantasma")) {
					contact.setEnabled(false);
				}

			}
		}

		// The player passes through these without physical response. Hurt, bubble popping and item
		// scoring still happen in beginContact, since disabling does not stop contact events.
		if (isContactBetween(contact, "player", "zombie")
				|| isContactBetween(contact, "player", "zombieburbuja")
				|| isContactBetween(contact, "player", "pararburbujas")
				|| isContactBetween(contact, "player", "bullet")
				|| isContactBetween(contact, "player", "nothing")
				|| isContactBetween(contact, "player", "item")) {

			contact.setEnabled(false);
		}

		// Items pass through the listed fixtures, including other items. paredderecha and
		// paredizquierda are both in the list.
		if (isContactBetween(contact, "item", "player")
				|| isContactBetween(contact, "item", "plataformas")
				|| isContactBetween(contact, "item", "techo")
				|| isContactBetween(contact, "item", "suelo")
				|| isContactBetween(contact, "item", "paredizquierda")
				|| isContactBetween(contact, "item", "columnaizquierda")
				|| isContactBetween(contact, "item", "columnaderecha")
				|| isContactBetween(contact, "item", "zombie")
				|| isContactBetween(contact, "item", "item")
				|| isContactBetween(contact, "item", "calabaza")
				|| isContactBetween(contact, "item", "paredderecha")
				|| isContactBetween(contact, "item", "pararburbujas")
				|| isContactBetween(contact, "item", "topesarribacolumna")
				|| isContactBetween(contact, "item", "zombie")
				|| isContactBetween(contact, "item", "pinchos")
				|| isContactBetween(contact, "item", "plataformamovil")
				|| isContactBetween(contact, "item", "cohete")
				|| isContactBetween(contact, "item", "nothing")) {

			contact.setEnabled(false);
		}

		// Zombies pass through each other and through bubbles, spikes, pararburbujas and cohete.
		if (isContactBetween(contact, "zombie", "zombie")
				|| isContactBetween(contact, "zombie", "pararburbujas")
				|| isContactBetween(contact, "zombie", "zombieburbuja")
				|| isContactBetween(contact, "zombie", "pinchos")
				|| isContactBetween(contact, "zombie", "cohete")) {

			contact.setEnabled(false);
		}

		// techo, the walls and pararburbujas are missing from this list, so bubbles still collide
		// with those.
		if (isContactBetween(contact, "zombieburbuja", "plataformas")
				|| isContactBetween(contact, "zombieburbuja",
						"columnaizquierda")
				|| isContactBetween(contact, "zombieburbuja", "columnaderecha")
				|| isContactBetween(contact, "zombieburbuja", "suelo")
				|| isContactBetween(contact, "zombieburbuja", "item")
				|| isContactBetween(contact, "zombieburbuja",
						"plataformamovil")
				|| isContactBetween(contact, "zombieburbuja",
						"topesarribacolumna")
				|| isContactBetween(contact, "zombieburbuja", "cohete")
				|| isContactBetween(contact, "zombieburbuja", "pinchos")
				|| isContactBetween(contact, "zombieburbuja", "player")) {

			contact.setEnabled(false);

		}

		// bullet–zombie is not listed, so a bullet still collides with zombies, and beginContact
		// records that hit.
		if (isContactBetween(contact, "bullet", "suelo")
				|| isContactBetween(contact, "bullet", "techo")
				|| isContactBetween(contact, "bullet", "paredizquierda")
				|| isContactBetween(contact, "bullet", "paredderecha")
				|| isContactBetween(contact, "bullet", "plataformas")
				|| isContactBetween(contact, "bullet", "columnaizquierda")
				|| isContactBetween(contact, "bullet", "columnaderecha")
				|| isContactBetween(contact, "bullet", "pararburbujas")
				|| isContactBetween(contact, "bullet", "zombieburbuja")
				|| isContactBetween(contact, "bullet", "calabaza")
				|| isContactBetween(contact, "bullet", "topesarribacolumna")
				|| isContactBetween(contact, "bullet", "plataformamovil")
				|| isContactBetween(contact, "bullet", "item")
				|| isContactBetween(contact, "bullet", "pinchos")
				|| isContactBetween(contact, "bullet", "cohete")
				|| isContactBetween(contact, "bullet", "cerebro")
				|| isContactBetween(contact, "bullet", "cacerola")
				|| isContactBetween(contact, "bullet", "hojadehacha")) {

			contact.setEnabled(false);
		}

		// The player is not listed, so player–cerebro keeps its response while beginContact makes
		// the Projectile explode.
		if (isContactBetween(contact, "cerebro", "plataformas")
				|| isContactBetween(contact, "cerebro", "columnaizquierda")
				|| isContactBetween(contact, "cerebro", "columnaderecha")
				|| isContactBetween(contact, "cerebro", "pararburbujas")
				|| isContactBetween(contact, "cerebro", "zombieburbuja")
				|| isContactBetween(contact, "cerebro", "calabaza")
				|| isContactBetween(contact, "cerebro", "topesarribacolumna")
				|| isContactBetween(contact, "cerebro", "plataformamovil")
				|| isContactBetween(contact, "cerebro", "item")
				|| isContactBetween(contact, "cerebro", "pinchos")
				|| isContactBetween(contact, "cerebro", "cohete")
				|| isContactBetween(contact, "cerebro", "zombie")
				|| isContactBetween(contact, "cerebro", "cerebro")
				|| isContactBetween(contact, "cerebro", "cacerola")
				|| isContactBetween(contact, "cerebro", "suelo")
				|| isContactBetween(contact, "cerebro", "techo")
				|| isContactBetween(contact, "cerebro", "paredizquierda")
				|| isContactBetween(contact, "cerebro", "paredderecha")
				|| isContactBetween(contact, "cerebro", "topes")) {

			contact.setEnabled(false);
		}

		// suelo, techo and the walls are not listed here. beginContact handles those by disabling
		// the first step and flagging the ProjectileActor destroyed.
		if (isContactBetween(contact, "cacerola", "plataformas")
				|| isContactBetween(contact, "cacerola", "columnaizquierda")
				|| isContactBetween(contact, "cacerola", "columnaderecha")
				|| isContactBetween(contact, "cacerola", "pararburbujas")
				|| isContactBetween(contact, "cacerola", "zombieburbuja")
				|| isContactBetween(contact, "cacerola", "calabaza")
				|| isContactBetween(contact, "cacerola", "topesarribacolumna")
				|| isContactBetween(contact, "cacerola", "plataformamovil")
				|| isContactBetween(contact, "cacerola", "item")
				|| isContactBetween(contact, "cacerola", "pinchos")
				|| isContactBetween(contact, "cacerola", "cohete")
				|| isContactBetween(contact, "cacerola", "zombie")
				|| isContactBetween(contact, "cacerola", "cerebro")
				|| isContactBetween(contact, "cacerola", "cacerola")) {

			contact.setEnabled(false);
		}

		// The player is not listed, so after the first step, which beginContact disables, the
		// player and the blade collide physically.
		if (isContactBetween(contact, "hojadehacha", "plataformas")
				|| isContactBetween(contact, "hojadehacha", "columnaizquierda")
				|| isContactBetween(contact, "hojadehacha", "columnaderecha")
				|| isContactBetween(contact, "hojadehacha", "pararburbujas")
				|| isContactBetween(contact, "hojadehacha", "zombieburbuja")
				|| isContactBetween(contact, "hojadehacha", "calabaza")
				|| isContactBetween(contact, "hojadehacha",
						"topesarribacolumna")
				|| isContactBetween(contact, "hojadehacha",
						"plataformamovil")
				|| isContactBetween(contact, "hojadehacha", "item")
				|| isContactBetween(contact, "hojadehacha", "pinchos")
				|| isContactBetween(contact, "hojadehacha", "cohete")
				|| isContactBetween(contact, "hojadehacha", "zombie")
				|| isContactBetween(contact, "hojadehacha", "cerebro")
				|| isContactBetween(contact, "hojadehacha", "cacerola")
				|| isContactBetween(contact, "hojadehacha", "suelo")
				|| isContactBetween(contact, "hojadehacha", "techo")
				|| isContactBetween(contact, "hojadehacha", "paredderecha")
				|| isContactBetween(contact, "hojadehacha", "paredizquierda")
				|| isContactBetween(contact, "hojadehacha", "hojadehacha")) {

			contact.setEnabled(false);
		}

		// calabaza passes through the listed fixtures. Its contact with the player is handled in
		// its own block below.
		if (isContactBetween(contact, "calabaza", "plataformas")
				|| isContactBetween(contact, "calabaza", "zombie")
				|| isContactBetween(contact, "calabaza", "columnaizquierda")
				|| isContactBetween(contact, "calabaza", "columnaderecha")
				|| isContactBetween(contact, "calabaza", "zombieburbuja")
				|| isContactBetween(contact, "calabaza", "pararburbujas")
				|| isContactBetween(contact, "calabaza", "plataformamovil")
				|| isContactBetween(contact, "calabaza", "cohete")
				|| isContactBetween(contact, "calabaza", "cerebro")
				|| isContactBetween(contact, "calabaza", "cacerola")
				|| isContactBetween(contact, "calabaza", "suelo")
				|| isContactBetween(contact, "calabaza", "pinchos")
				|| isContactBetween(contact, "calabaza", "techo")
				|| isContactBetween(contact, "calabaza", "techo")
				|| isContactBetween(contact, "calabaza", "topesarribacolumna")) {

			contact.setEnabled(false);
		}

		// A fixture tagged "nothing" passes through everything listed here, including the player
		// and bullets.
		if (isContactBetween(contact, "nothing", "suelo")
				|| isContactBetween(contact, "nothing", "techo")
				|| isContactBetween(contact, "nothing", "paredizquierda")
				|| isContactBetween(contact, "nothing", "paredderecha")
				|| isContactBetween(contact, "nothing", "plataformas")
				|| isContactBetween(contact, "nothing", "columnaizquierda")
				|| isContactBetween(contact, "nothing", "columnaderecha")
				|| isContactBetween(contact, "nothing", "pararburbujas")
				|| isContactBetween(contact, "nothing", "zombieburbuja")
				|| isContactBetween(contact, "nothing", "zombie")
				|| isContactBetween(contact, "nothing", "player")
				|| isContactBetween(contact, "nothing", "topesarribacolumna")
				|| isContactBetween(contact, "nothing", "pinchos")
				|| isContactBetween(contact, "nothing", "item")
				|| isContactBetween(contact, "nothing", "plataformamovil")
				|| isContactBetween(contact, "nothing", "bullet")
				|| isContactBetween(contact, "nothing", "cohete")
				|| isContactBetween(contact, "nothing", "cerebro")
				|| isContactBetween(contact, "nothing", "cacerola")) {

			contact.setEnabled(false);
		}

		// Unlike the other hurt sources, this one lives in preSolve, so playerHurt is set again on
		// every step the two overlap.
		if (isContactBetween(contact, "player", "calabaza")) {
			contact.setEnabled(false);
			playerHurt = true;
		}
	}
}
