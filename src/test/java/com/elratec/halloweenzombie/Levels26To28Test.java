package com.elratec.halloweenzombie;

import static com.elratec.halloweenzombie.LevelPlay.actors;
import static com.elratec.halloweenzombie.LevelPlay.anyMoved;
import static com.elratec.halloweenzombie.LevelPlay.get;
import static com.elratec.halloweenzombie.LevelPlay.positions;
import static com.elratec.halloweenzombie.LevelPlay.set;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Screen;
import com.badlogic.gdx.maps.objects.RectangleMapObject;
import com.badlogic.gdx.maps.tiled.TiledMap;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.scenes.scene2d.ui.Dialog;
import com.badlogic.gdx.utils.BufferUtils;
import com.elratec.halloweenzombie.actor.Coffin;
import com.elratec.halloweenzombie.actor.Enemy;
import com.elratec.halloweenzombie.actor.Player;
import com.elratec.halloweenzombie.actor.WalkingEnemy;
import com.elratec.halloweenzombie.actor.ZombieActor;
import com.elratec.halloweenzombie.control.CollisionListener;
import com.elratec.halloweenzombie.screens.GameOverScreen;
import com.elratec.halloweenzombie.screens.MenuScreen;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Levels 26 to 28: each part opened through LoadingScreen and played with the on-screen controls. */
@RunWith(RobolectricTestRunner.class)
public class Levels26To28Test {
    private static final String P = "com.elratec.halloweenzombie.";
    /** Level id, screen class, bubbles popped to bring the coffins, frame counter, opened-coffins counter, where it leads. */
    private static final String[][] PARTS = {
        {"level26_1", P + "c.altexitprompt.Level26Screen2", "7", "tiempo", "coffinsOpened", "level26_2"},
        {"level26_2", P + "c.altexitprompt.Level26Screen", "6", "levelTimer", "coffinsClosed", "level26_3"},
        {"level26_3", P + "c.altexitprompt.ZombieLevelScreen", "7", "frameCounter", "completedCoffins", "level27_1"},
        {"level27_1", P + "c.exitprompt.Level27Screen2", "7", "elapsedFrames", "coffinsOpened", "level27_2"},
        {"level27_2", P + "c.exitprompt.Level27Screen", "7", "frameCount", "coffinsOpened", "level27_3"},
        {"level27_3", P + "c.exitprompt.ZombieLevelScreen", "6", "elapsedFrames", "coffinsOpened", "level28_1"},
        {"level28_1", P + "backkey.two.Level28Screen3", "7", "levelTimer", "defeatedCount", "level28_2"},
        {"level28_2", P + "backkey.two.Level28Screen2", "5", "elapsedFrames", "defeatedCount", "level28_3"},
        {"level28_3", P + "backkey.two.Level28Screen", "7", "levelTicks", "coffinsOpened", "level29_1"},
    };
    private static final int FRAME_LIMIT = 1500;

    private final LevelPlay play = new LevelPlay();

    @Before
    public void startWithAllLives() {
        Player.lives = ZombieGame.initialLives;
    }

    @Test
    public void everyPartOpensFromTheLoadingScreenAndPlays() {
        for (String[] part : PARTS) {
            open(part);
            Player player = play.actor(Player.class);
            List<Enemy> zombies = actors(Enemy.class);
            List<Vector2> at = positions(zombies);
            // The shot first: in 27_1 a zombie walks at the player from the start and touches it within the
            // 0.3 s walk, and a hurt player's input is ignored; the shot (the player faces right) traps it.
            play.shoot();
            assertFalse(part[0] + " shoots", actors(WalkingEnemy.class).isEmpty());
            float x = player.getBodyX();
            play.right(0.3);
            assertTrue(part[0] + " moves right", player.getBodyX() > x + 0.2f);
            float y = player.getBodyY();
            play.device.frames(15);
            play.jump();
            play.device.frames(10);
            assertTrue(part[0] + " jumps", player.getBodyY() > y + 0.3f);
            assertTrue(part[0] + " zombies move", anyMoved(zombies, at, 0.1f));
        }
    }

    /**
     * Popping the part's bubbles brings one coffin per spawn point, each at rest where a player standing on a
     * floor of the map touches it; the part then ends after its frame limit or once its coffins are opened
     * (the parts take turns), and leads to the next part, or to the next level's story storing the progress.
     */
    @Test
    public void afterTheBubblesTheCoffinsComeWithinReachAndThePartLeadsOn() {
        int[] storedBefore = {25, 26, 40};
        int[] storedAfter = {26, 27, 40};
        for (int i = 0; i < PARTS.length; i++) {
            String[] part = PARTS[i];
            Screen screen = open(part);
            holdZombies();
            ZombieActor.groupIndex = Short.parseShort(part[2]);
            play.device.frames(100);
            List<Coffin> coffins = actors(Coffin.class);
            assertTrue(part[0] + " coffins", coffins.size() >= 5);
            for (Coffin c : coffins) assertTrue(part[0] + " coffin at " + c.body.getPosition(), withinReach(screen, c.body.getPosition()));
            boolean last = part[0].endsWith("_3");
            if (last) ZombieGame.services.setScore(storedBefore[i / 3]);
            if (i % 2 == 0) set(screen, part[3], FRAME_LIMIT + 1);
            else set(screen, part[4], Integer.parseInt(part[2]));
            play.device.frames(5);
            if (last) {
                assertEquals(part[0], MenuScreen.class, play.screen().getClass());
                assertEquals(part[5], get(play.screen(), "levelName"));
                assertEquals(storedAfter[i / 3], ZombieGame.services.getScore());
            } else {
                play.awaitLoaded();
                assertEquals(part[0] + " leads on", PARTS[i + 1][1], play.screen().getClass().getName());
            }
        }
    }

    /** The coffins of 27_1 (over the ledges the part builds under them) are opened by walking, which ends the part;
     *  the two coffins that 28_1 hangs high are opened by climbing its steps. */
    @Test
    public void coffinsAreOpenedByWalkingAndClimbingToThem() {
        Screen screen = open(PARTS[3]);
        holdZombies();
        ZombieActor.groupIndex = 7;
        play.device.frames(90);
        for (int n = 0; n < 10 && play.screen() == screen; n++) play.right(0.4);
        play.awaitLoaded();
        assertEquals(PARTS[4][1], play.screen().getClass().getName());

        screen = open(PARTS[6]);
        holdZombies();
        ZombieActor.groupIndex = 7;
        play.device.frames(90);
        Player player = play.actor(Player.class);
        for (int n = 0; n < 5; n++) {
            play.jump();
            play.device.frames(60);
        }
        assertTrue(player.getBodyY() > 5.5f);
        play.right(3.5);
        assertEquals(2, get(screen, "defeatedCount"));
    }

    /** Bubbles whose zombies come back in the same frame turn back into one zombie each, one a frame. */
    @Test
    public void bubblesRevivingTogetherEachBecomeOneZombieAgain() {
        for (String[] part : PARTS) {
            open(part);
            List<Enemy> zombies = actors(Enemy.class);
            for (Enemy e : zombies) {
                e.disabled = true; // as the player's shot does; the part turns it into a bubble
                play.device.frames(2);
            }
            List<ZombieActor> bubbles = actors(ZombieActor.class);
            assertEquals(part[0], zombies.size(), bubbles.size());
            for (ZombieActor b : bubbles) b.revived = true; // as their revive timer does
            play.device.frames(bubbles.size() + 3);
            assertTrue(part[0], actors(ZombieActor.class).isEmpty());
            Set<Body> bodies = Collections.newSetFromMap(new IdentityHashMap<>());
            for (Enemy e : actors(Enemy.class)) assertTrue(part[0] + " one body each", bodies.add(e.getBody()));
            assertEquals(part[0], zombies.size(), bodies.size());
        }
    }

    @Test
    public void dyingRestartsThePartWhileLivesLastAndEndsTheGameWithout() {
        for (int i = 0; i < PARTS.length; i++) {
            Screen screen = open(PARTS[i]);
            long buffers = BufferUtils.getAllocatedBytesUnsafe();
            Player.lives = (short) (i % 2 == 0 ? 2 : 1);
            set(get(screen, CollisionListener.class), "playerHurt", true);
            for (int n = 0; n < 200 && play.screen() == screen; n++) play.device.frames(1);
            if (i % 2 == 0) {
                assertNotSame(PARTS[i][0], screen, play.screen());
                assertEquals(PARTS[i][1], play.screen().getClass().getName());
                assertEquals(1, Player.lives);
                assertEquals(PARTS[i][0] + " the old screen's buffers are freed", buffers, BufferUtils.getAllocatedBytesUnsafe());
            } else {
                assertEquals(PARTS[i][0], GameOverScreen.class, play.screen().getClass());
                assertEquals(ZombieGame.initialLives, Player.lives);
            }
        }
    }

    @Test
    public void backOpensTheExitDialogWhereNoResumesAndYesLeavesForGameOver() {
        for (String[] part : PARTS) {
            Screen screen = open(part);
            play.device.back();
            play.tapDialogButton(1);
            play.device.frames(40);
            assertSame(part[0], screen, play.screen());
            assertTrue(part[0] + " closed", actors(Dialog.class).isEmpty());
            play.device.back();
            play.tapDialogButton(0);
            assertEquals(part[0], GameOverScreen.class, play.screen().getClass());
        }
    }

    private Screen open(String[] part) {
        play.open(part[0]);
        assertEquals(part[0], part[1], play.screen().getClass().getName());
        play.device.frames(2);
        return play.screen();
    }

    /** Takes the zombies out of the physics (they neither touch nor block anything) and stops their throws. */
    private void holdZombies() {
        for (Enemy e : actors(Enemy.class)) {
            e.getBody().setActive(false);
            e.setBrainCooldown(0);
            e.setPanCooldown(0);
        }
    }

    /** A player standing on a floor of the map ("suelo" or "plataformas") at the coffin's x overlaps it. */
    private boolean withinReach(Screen screen, Vector2 c) {
        TiledMap map = get(screen, TiledMap.class);
        for (String layer : new String[] {"suelo", "plataformas"}) {
            for (RectangleMapObject o : map.getLayers().get(layer).getObjects().getByType(RectangleMapObject.class)) {
                Rectangle r = o.getRectangle();
                float left = r.x / 100f, right = (r.x + r.width) / 100f, top = (r.y + r.height) / 100f;
                if (c.x >= left && c.x <= right && c.y + 0.4f > top && c.y - 0.4f < top + 0.84f) return true;
            }
        }
        return false;
    }
}
