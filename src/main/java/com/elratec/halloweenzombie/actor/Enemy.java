/*
 * Drives one enemy as a Box2D body and draws it as a scene2d actor. Each act call chooses a
 * movement routine from the actor name and the two bounds: both bounds at 0 leads to updateChaser,
 * otherwise updatePatrol, and "fantasma" uses lungeAt or updateMovement. act also retires finished
 * projectiles and counts frames toward the throw cooldowns. Each draw places the actor at the body
 * position and calls getFrame. getFrame takes a state from computeState, picks an animation frame,
 * fires throws, kicks or the momia teleport when an animation has run out, and flips the frame to
 * match direction.
 */
package com.elratec.halloweenzombie.actor;

import com.elratec.halloweenzombie.ZombieGame;
import com.elratec.halloweenzombie.control.CollisionListener;
import com.elratec.halloweenzombie.screens.LoadingScreen;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.CircleShape;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.physics.box2d.PolygonShape;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.utils.Timer;

import java.lang.reflect.Array;
import java.text.DecimalFormat;
import java.util.LinkedList;
import java.util.Random;

/* 
    Enemy actor: physics body, movement behaviour and animations for every enemy kind.
*/
public class Enemy extends Actor
{ 
    /**
     * Hold the last pan and brain projectiles found finished by the cleanup loops in act. They are
     * kept past the loop so they can be removed from their lists without changing a list during
     * its iteration.
     */
    private ProjectileActor finishedPan;
    private Projectile finishedBrain;
    /**
     * The Box2D body built in createBody. Its position in world units feeds getBodyX, getBodyY and
     * the drawn position, and its velocity drives computeState.
     */
    public Body body; 
    /**
     * Seconds fed to the animations. It is zeroed when an attack phase starts or ends, so that
     * animation plays from frame 0 and isAnimationFinished can serve as a timer.
     */
    private float stateTime = 0;
    /**
     * Horizontal speed while closing in. Its sign is set toward the player: ±3 for fast chasers
     * and ±4 for a calabaza kick.
     */
    private float chaseSpeed = 3f; 
    /**
     * Cruise speed for the calabaza kind, separate from speed. It flips sign whenever the body has
     * no x velocity.
     */
    private float calabazaSpeed = 2.2f;  
    /**
     * Signed walking speed, whose sign is the direction. Blocking or leaving the bounds multiplies
     * it by -1, and jump also uses it as the x part of the launch velocity.
     */
    private float speed = 0f; 
    private float scale = 0.8f; 
    public boolean disabled = false; 
    /**
     * Set in updateChaser when the body has stalled, and cleared in the same call once the
     * direction has been reversed.
     */
    public boolean blocked = false;  
    /**
     * Public and written outside this class. Most ground movement here changes velocity only while
     * it is true.
     */
    public boolean onGround = false;
    /**
     * When true, jump does nothing, and a zero x velocity counts as blocked even in the air.
     */
    public boolean jumpDisabled = false; 
    private boolean airborne = false; 
    private boolean fast = false;
    /**
     * Chooses body shape, size and extra animations in the constructor, while act and computeState
     * test getName(). Both must name the same kind, or a state can ask for an animation that was
     * never built.
     */
    private String kind = "";
    /**
     * Patrol limits in world units: on x for patrol and most move modes, on y for "arriba". Both
     * at 0 is a flag, not a range; act then calls updateChaser, so zeroing both switches the enemy
     * to chasing.
     */
    private float minBound;
    private float maxBound;
    private Stage stage = null; 
    private Vector2 brainSpawn = null;
    private Vector2 panSpawn = null; 
    /**
     * True from throwBrain until the act cleanup finds the projectile out of bounds. While it is
     * true, no new brain is thrown and computeState holds the enemy still.
     */
    private Boolean brainThrown = false;  
    private Boolean panThrown = false;
    private Projectile brainProjectile = null; 
    private ProjectileActor panProjectile = null;
    /**
     * Set by act once the cooldown has passed, and cleared while a brain is in flight. getFrame
     * throws only while it is set.
     */
    private boolean brainReady = false;
    private boolean panReady = false;
    /**
     * Counts act calls since the last cooldown expiry. The brain timer and the pan timer both
     * compare against this one counter.
     */
    private int frameCount = 0;
    private AssetManager assets = null;
    /**
     * First phase of the momia attack: the down animation plays, and it ends with a teleport to
     * jumpTarget. mummyRecovering then covers the up animation.
     */
    private boolean mummyAttacking = false;
    private boolean mummyRecovering = false;
    /**
     * World position the momia is moved to when its down animation ends. It is filled in
     * updateChaser or updatePatrol.
     */
    private Vector2 jumpTarget = new Vector2();
    private boolean mummyBusy = false;
    /**
     * Calabaza kick in progress. It is set when the player is within 2 units on the same row, and
     * getFrame clears it when the kick animation has run out.
     */
    private boolean kicking = false;
    private float baseSpeed = 1.5f;
    /**
     * Pattern name read by updateMovement. updateChaser writes "nada", which matches no pattern
     * there.
     */
    private String moveMode;
    /**
     * Velocity for the "movimientolibre" pattern. Its components only ever change sign, so the
     * speed stays at about 2.83, the length of (2, 2).
     */
    private Vector2 velocity = new Vector2(2f, 2f); 
    /**
     * Cooldown for brain throws, counted in act calls. At 0, act never sets brainReady.
     */
    private int brainCooldown = 0;
    private int panCooldown = 0;
    public boolean flying = false; 
    public boolean chasing = false;
    public boolean movingRight = false;
    public boolean movingLeft = false;
    public boolean movingUp = false;
    public boolean movingDown = false;
    /**
     * Set by lungeAt. While it is set, getFrame turns a non-circling fantasma toward the player
     * rather than along its velocity.
     */
    private boolean homing = false;
    /**
     * Package-visible flag. When true, computeState gives the pan thrower its normal states even
     * while panThrown is set; throwPan clears it.
     */
    boolean panDone = false;
    private boolean mummyReset = false;
    private boolean frozen = false;
    private LinkedList<Projectile> brainProjectiles = new LinkedList<Projectile>();
    private LinkedList<ProjectileActor> panProjectiles = new LinkedList<ProjectileActor>();
    /**
     * Phase in radians for moveCircular, moved every call by the frame delta times the rate.
     */
    float angle = 0.0f; 
    /**
     * True while a circular pattern runs; lungeAt clears it. While it is set, getFrame leaves the
     * flip of a fantasma frame unchanged.
     */
    private boolean circling = false;

    /**
     * Queried for whether the player is hurt or on a platform, and handed to every projectile this
     * enemy throws.
     */
    private CollisionListener game;
    private Player player; 
    /**
     * Random starting direction. tornillos uses it up on its first grounded update, and while it
     * is set hop can fire even at ±chaseSpeed.
     */
    private boolean randomStart;
    /**
     * Result of the latest computeState call made by getFrame; lastState copies it at the end of
     * getFrame.
     */
    private PlayerState2 state; 
    private PlayerState2 lastState; 
    private boolean facingLeft;

    /**
     * World that owns body; destroyBody and the projectiles use it as well.
     */
    public World world;  
    private Vector2 spawnPosition;   
    private Animation<TextureRegion> idleAnimation;
    private Animation<TextureRegion> runAnimation;
    private TextureRegion frame;
    private Animation<TextureRegion> brainAnimation;
    private TextureRegion brainTexture;
    private TextureRegion brainFlyingTexture; 
    private Animation<TextureRegion> panAnimation;
    private TextureRegion panTexture;
    private TextureRegion panFlyingTexture;   
    private Animation<TextureRegion> mummyAttackDownAnimation;
    private Animation<TextureRegion> mummyAttackUpAnimation;
    private Animation<TextureRegion> pumpkinKickAnimation; 

    /**
     * regions and nFrames pair up by index. Index 0 is idle, 1 is run, and 2 onward are the kind's
     * extras. "cerebro" and "cacerola" need five regions and three counts, "momia" four of each,
     * "calabaza" three of each; shorter arrays throw ArrayIndexOutOfBoundsException. spd sets
     * speed unless startInRandomPosition replaces it.
     */
    public Enemy(AssetManager assets, Stage s, World world, Player player, CollisionListener collisionListener, Vector2 startPos, float min, float max, String moveMode, TextureRegion[] regions, boolean startInRandomPosition, float spd, int[] nFrames, boolean fast, String kind) 
    { 
        this.assets = assets;
        this.game = collisionListener;
        this.player = player; 
        this.minBound = min;
        this.maxBound = max;
        this.moveMode = moveMode; 
        this.randomStart = startInRandomPosition;
        this.speed = spd;
        this.fast = fast;
        this.kind = kind;
        this.stage = s;

        if(startInRandomPosition) 
        {
            Random rand = new Random();
            // nextInt(2) returns 0 or 1, so value is 1 or 2 with equal odds. A 1 starts the enemy
            // toward positive x, a 2 toward negative x.
            int value = rand.nextInt((2 - 1) + 1) + 1;
            
            if(value == 1)
                speed = 1.5f;
            else
                speed = -1.5f;  
        }

        // Runs after the block above, so a fast random starter ends up with ±3 in place of ±1.5.
        if(startInRandomPosition && this.fast)
        {
            Random rand = new Random();
            int value = rand.nextInt((2 - 1) + 1) + 1;
            
            if(value == 1)
                speed = 3f;
            else
                speed = -3f;
        }
        
        // facingLeft starts true, so the first frame stays unflipped unless the body already moves
        // toward negative x.
        this.state = PlayerState2.RUNNING;
        this.lastState = PlayerState2.RUNNING;
        this.stateTime = 0;
        this.facingLeft = true;
        this.world = world; 
        this.spawnPosition = startPos;
        // createBody reads world, spawnPosition and kind, so it must stay after those assignments.
        createBody();
        
        // The idle and run cycles take 0.09 and 0.1 seconds per frame; a six-frame run cycle
        // repeats every 0.6 seconds.
        idleAnimation = buildAnimation(regions[0], 0.09f, nFrames[0]);  
        runAnimation = buildAnimation(regions[1], 0.1f, nFrames[1]); 
        
        if(kind.equals("cerebro"))
        {   
            this.brainAnimation = buildAnimation(regions[2], 0.1f, nFrames[2]); 
            this.brainTexture = regions[3]; 
            this.brainFlyingTexture = regions[4];
        }

        if(kind.equals("cacerola"))
        {
            // At 0.01 seconds per frame the pan animation runs out almost at once, and getFrame
            // uses that end as the moment to throw.
            this.panAnimation = buildAnimation(regions[2], 0.01f, nFrames[2]);
            this.panTexture = regions[3];
            this.panFlyingTexture = regions[4];
        }

        if(kind.equals("momia"))
        { 
            // Each momia attack half runs 0.2 seconds per frame; with 4 frames the down half ends
            // after 0.8 seconds and triggers the teleport.
            this.mummyAttackDownAnimation = buildAnimation(regions[2], 0.2f, nFrames[2]);
            this.mummyAttackUpAnimation = buildAnimation(regions[3], 0.2f, nFrames[3]);
        }

        if(kind.equals("calabaza"))
            this.pumpkinKickAnimation = buildAnimation(regions[2], 0.1f, nFrames[2]); 

        frame = null;
    } 

    /**
     * Chooses one of four cases per call: same row and fast, same row and calabaza, same column
     * while moving, or plain walking with block detection. Rows and columns are matched on
     * one-decimal strings, so y values 1.23 and 1.18 both become "1.2" and count as the same row.
     * Both sides use the same format, so the match does not depend on locale.
     */
    private void updateChaser() 
    { 
        //Goal: if chaser, track player position and move towards player
        if( getName().equals("chico") || getName().equals("chica") || getName().equals("tornillos") || getName().equals("cerebro") || getName().equals("cacerola") || getName().equals("momia") || getName().equals("fantasma") || getName().equals("calabaza")) 
        { 
            DecimalFormat df = new DecimalFormat("0.0");  
            String playerY = df.format(player.getBodyY()); 
            String enemyY = df.format(this.getBodyY());

            df = new DecimalFormat("0.0");  
            String playerX = df.format(player.getBodyX()); 
            String enemyX = df.format(this.getBodyX());

            // Fast chasers turn only toward a grounded match on the same row. speed gets the same
            // sign, so the chosen direction survives once the rows stop matching.
            if((playerY.compareTo(enemyY) == 0) && fast && !game.getPlayerHurt())
            {
                LoadingScreen.getCurrentLevel();

                if(((player.getBodyX() < getBodyX()) && onGround))
                {
                    chaseSpeed = -3f;
                    speed = -1.5f;

                    moveX(chaseSpeed); 
                } 
                else if(((player.getBodyX() > getBodyX()) && onGround))
                {
                    chaseSpeed = 3f;
                    speed = 1.5f;

                    moveX(chaseSpeed); 
                } 
            }
            else if((playerY.compareTo(enemyY) == 0) && this.getName().equals("calabaza") && !game.getPlayerHurt()) 
            { 
                if(((player.getBodyX() < getBodyX()) && onGround))
                {
                    // The gap is positive on this side. At 2 units or less a kick starts and
                    // chaseSpeed becomes ±4 toward the player; for example, enemy at 5.0 and
                    // player at 3.5 give 1.5, so kicking with -4.
                    float distance = this.getBodyX() - player.getBodyX();
                    
                    if(distance <= 2.0f)
                    { 
                        kicking = true;
                        chaseSpeed = -4f;
                    }
                } 
                else if(((player.getBodyX() > getBodyX()) && onGround))
                { 
                    float distance = player.getBodyX() - this.getBodyX();
                    
                    if(distance <= 2.0f)
                    { 
                        kicking = true;
                        chaseSpeed = 4f;
                    }
                }; 

                // A calabaza with no x velocity, for example against a wall, turns around before
                // it moves.
                if(body.getLinearVelocity().x == 0)
                    calabazaSpeed = calabazaSpeed * -1f;
                
                if(!kicking)
                    moveX(calabazaSpeed); 
                else
                    moveX(chaseSpeed); 
            }
            else if((playerX.compareTo(enemyX) == 0) && body.getLinearVelocity().x != 0)
            {
                // Same column while moving on x. Unless this is a grounded momia and the player is
                // unhurt on a still platform, the enemy hops when below the player or keeps
                // walking. That momia case instead saves the player body position and starts the
                // down animation from 0.
                if(!getName().equals("momia") || flying || !game.getOnPlatform() || game.getOnMovingPlatform() || game.getPlayerHurt()) 
                { 
                    if(((getBodyY() < player.getBodyY())))
                    {
                        if(!game.getPlayerHurt() && !getName().equals("momia"))
                            hop();
                        else
                            moveX(speed);
                    }
                    else
                        moveX(speed);
                }
                else
                {
                    // The target is only read here; getFrame moves the body to it, raised by 0.16,
                    // when the down animation ends.
                    this.jumpTarget.x = player.getBodyX();
                    this.jumpTarget.y = player.getBodyY();  
                    mummyAttacking = true;
                    stateTime = 0f; 
                } 
            }
            else
            {
                // A grounded body with no x velocity has run into something. cacerola, cerebro and
                // tornillos count as blocked only when a side flag is set; every other kind is
                // blocked at once.
                if( (body.getLinearVelocity().x == 0.0f) && onGround) 
                {  
                    if(!getName().equals("cacerola") && !getName().equals("cerebro") && !getName().equals("tornillos"))
                        blocked = true;

                    if((body.getLinearVelocity().x == 0) && (movingLeft || movingRight))
                        blocked = true;
                }
                
                if((body.getLinearVelocity().x == 0.0f) && jumpDisabled)
                    blocked = true;

                // Reversal negates the speed the kind actually walks with and sets moveMode to
                // "nada". blocked is cleared in the same call, so a later stall reverses again.
                if(getName().equals("calabaza") && blocked)
                {
                    calabazaSpeed = calabazaSpeed * -1f;
                    blocked = false;
                    moveMode = "nada"; 
                }
                else if(blocked)
                {
                    speed = speed * -1f;
                    blocked = false;
                    moveMode = "nada";
                } 

                //move normally
                if(!flying) 
                { 
                    if(onGround)
                    { 
                        // tornillos draws its random direction on its first grounded update, then
                        // clears randomStart so the draw happens once.
                        if(randomStart && getName().equals("tornillos") && !flying)
                        {
                            Random rand = new Random();
                            int value = rand.nextInt((2 - 1) + 1) + 1;
                            
                            if(value == 1) 
                                speed = 1.5f;
                            else
                                speed = -1.5f ;  

                            randomStart = false;
                        } 

                        // tornillos never walks: it jumps on each grounded update, carrying speed
                        // as its x velocity.
                        if(!getName().equals("tornillos"))
                        {
                            if(!getName().equals("calabaza"))
                                moveX(speed); 
                            else
                                moveX(calabazaSpeed); 
                        }
                        else
                            jump(); 
                    }
                } 
                else
                {
                    // Flying enemies move without waiting for ground contact; moveX then applies
                    // its flying rules.
                    if(!getName().equals("tornillos"))
                    {  
                        if(!getName().equals("calabaza"))
                            moveX(speed); 
                        else
                            moveX(calabazaSpeed); 
                    }
                    else
                        jump(); 
                }
            }
        }
    }

    /**
     * Cuts a horizontal strip into equal-width frames in one row, using integer division, so
     * leftover pixels on the right are dropped. For example, a 500-pixel strip with 6 frames gives
     * 83-pixel frames covering 498 pixels. regions of 0 throws ArithmeticException at the
     * division. Each frame sets linear filtering on the shared texture.
     */
    private Animation buildAnimation(TextureRegion atlas, float duration, int regions) 
    {
        int xxx = regions;
        int yyy = 1;
        int width, height;

        TextureRegion[][] _textureArray = (TextureRegion[][]) Array.newInstance(TextureRegion.class, yyy, xxx);

        width = atlas.getRegionWidth() / xxx;
        height = atlas.getRegionHeight();

        for(int y = 0; y < yyy; y++)
            for(int x = 0; x < xxx; x++)
                _textureArray[y][x] = new TextureRegion(atlas, x * width, 0, width, height);
        
        TextureRegion[] frames = new TextureRegion[xxx * yyy];

        int index = 0;

        for(int y = 0; y < yyy; y++)
        {
            for(int x = 0; x < xxx; x++)
            {
                frames[index] = _textureArray[y][x];

                frames[index].getTexture().setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);

                index++;
            }
        }

        // The Animation keeps libGDX's default NORMAL play mode; each getKeyFrame call chooses
        // whether to loop.
        return new Animation(duration, frames);
    }

    /**
     * Moves between minBound and maxBound on x, unless the player is on the same rounded row or
     * column. There the enemy may switch to chasing or start a momia attack. Only the calabaza
     * branch and the momia attack return early; other paths reach the final block, which sets x
     * velocity to speed or jumps for tornillos.
     */
    private void updatePatrol() 
    { 
        /*
            Goal: monster moves between point1 and point2
        */

        DecimalFormat df = new DecimalFormat("0.0");  
        String playerY = df.format(player.getBodyY()); 
        String enemyY = df.format(this.getBodyY());

        df = new DecimalFormat("0.0");  
        String playerX = df.format(player.getBodyX()); 
        String enemyX = df.format(this.getBodyX());

        // Zeroing both bounds sends act to updateChaser from the next call on. There is no return
        // here, so the final block still runs this call and sets the x velocity to speed.
        if((playerY.compareTo(enemyY) == 0) && fast)
        { 
            minBound = 0;
            maxBound = 0;

            if(((player.getBodyX() < getBodyX()) && (onGround || flying) ))
                moveX(-chaseSpeed); 
            else 
                if(( (getBodyX() < minBound) && onGround))
                    moveX(chaseSpeed); 
        }
        else if((playerY.compareTo(enemyY) == 0) && this.getName().equals("calabaza") && !game.getPlayerHurt()) 
        { 
            
            if(((player.getBodyX() < getBodyX()) && (onGround || flying) ))
            {
                float distance = this.getBodyX() - player.getBodyX();
                
                if(distance <= 2.0f)
                {
                    // A kick also zeroes the bounds, so after a kick the calabaza chases instead
                    // of patrolling.
                    kicking = true;
                    chaseSpeed = -4f;
                    minBound = 0;
                    maxBound = 0;
                }
            } 
            else if(((player.getBodyX() > getBodyX()) && (onGround || flying) ))
            { 
                float distance = player.getBodyX() - this.getBodyX();
                
                if(distance <= 2.0f)
                { 
                    kicking = true;
                    chaseSpeed = 4f;
                    minBound = 0;
                    maxBound = 0;
                }
            };  
                
            
            if(body.getLinearVelocity().x == 0)
                calabazaSpeed = calabazaSpeed * -1f;
            
            if(!kicking)
            {
                // Without a kick, the calabaza is steered back inside its bounds by forcing the
                // sign of calabazaSpeed. With bounds 2 to 6, x = 6.3 turns 2.2 into -2.2.
                if(getBodyX() < minBound)
                    calabazaSpeed = Math.abs(calabazaSpeed);
                else if(getBodyX() > maxBound)
                    calabazaSpeed = -Math.abs(calabazaSpeed);

                moveX(calabazaSpeed); 
            }
            else
                moveX(chaseSpeed); 

            return;
        }
        else if((playerX.compareTo(enemyX) == 0) && this.getName().equals("momia") && body.getLinearVelocity().x != 0)
        {  
            if(game.getOnPlatform() && !game.getOnMovingPlatform() && !game.getPlayerHurt())
            {  
                // This target is built from actor pixel coordinates: the player's horizontal
                // centre and 54 pixels above its y, each divided by pixelsPerUnit to get world
                // units.
                this.jumpTarget.x = ((player.getX() + (player.getWidth() / 2))) / ZombieGame.pixelsPerUnit;
                this.jumpTarget.y = ((player.getY() + 54f) / ZombieGame.pixelsPerUnit);  
                mummyAttacking = true;
                stateTime = 0f;

                return;
            } 
        } 
        else
        { 
            // Outside the bounds the direction flips. With bounds 2 to 6 and speed 1.5, x = 6.05
            // makes speed -1.5.
            if( (getBodyX() < minBound) || (getBodyX()) > maxBound)
                speed = speed * -1;
        }
            
        // Velocity is replaced outright with y set to 0, unlike moveX, which keeps the current y.
        if(onGround || flying)
        {
            if(!getName().equals("tornillos"))
                body.setLinearVelocity(speed, 0);
            else
                jump(); 
        }
    }

    /**
     * Sets horizontal velocity according to kind and contact. A walker changes x only when on
     * ground with y velocity exactly 0, so a body in the air keeps its arc. Flying bodies take a
     * fixed magnitude from the sign of f alone, 0.3 for tornillos and 2.0 for others; f of 0 takes
     * the negative value. The fantasma kind ignores onGround and changes x only while its y
     * velocity is 0.
     */
    private void moveX(float f) 
    {
        if(!getName().equals("fantasma"))
        {
            if( (body.getLinearVelocity().y == 0.0f) && onGround)
                body.setLinearVelocity(new Vector2(f, body.getLinearVelocity().y)); 
            else
            {
                if(flying && getName().equals("tornillos"))
                { 
                    if(body.getLinearVelocity().y > 0.0f)
                    {
                        if(f > 0)
                            body.setLinearVelocity(new Vector2(0.3f, body.getLinearVelocity().y));
                        else
                            body.setLinearVelocity(new Vector2(-0.3f, body.getLinearVelocity().y));
                    } 
                    else
                    {
                        if(f > 0)
                            body.setLinearVelocity(new Vector2(0.3f, body.getLinearVelocity().y));
                        else
                            body.setLinearVelocity(new Vector2(-0.3f, body.getLinearVelocity().y));
                    }
                }
                
                if(flying && !getName().equals("tornillos"))
                {
                    // A flying body that is rising has its y velocity set to 0, so moving sideways
                    // also ends the climb.
                    if(body.getLinearVelocity().y > 0.0f)
                    {
                        if(f > 0)
                            body.setLinearVelocity(new Vector2(2.0f, 0.0f)); 
                        else
                            body.setLinearVelocity(new Vector2(-2.0f, 0));
                    }
                    else
                    {
                        if(f > 0)
                            body.setLinearVelocity(new Vector2(2.0f, body.getLinearVelocity().y));
                        else
                            body.setLinearVelocity(new Vector2(-2.0f, body.getLinearVelocity().y));
                    }
                }
            }     
        }
        else
        {
            if( (body.getLinearVelocity().y == 0.0f))
                body.setLinearVelocity(new Vector2(f, body.getLinearVelocity().y));  
        } 
    }

    /**
     * Applies the pattern named by moveMode. Each straight pattern reverses speed when the body
     * leaves [minBound, maxBound], and an unmatched name such as "nada" sets no velocity.
     */
    private void updateMovement() {
        //move in assigned movement pattern
        
        if(moveMode.compareTo("arriba") == 0)
        { 
            // "arriba" tests the y coordinate against the bounds and moves only vertically.
            if( (getBodyY() < minBound) || (getBodyY()) > maxBound)
                speed = speed * -1;
            
            body.setLinearVelocity(0.0f, speed);

            return;
        }
        else if(moveMode.compareTo("derecha") == 0)
        { 
            if( (getBodyX() < minBound) || (getBodyX()) > maxBound)
                speed = speed * -1;
            
            body.setLinearVelocity(speed, 0.0f);
            
            return;
        }
        else if(moveMode.compareTo("diagonal") == 0)
        {
            // "diagonal" is bounded on x only and moves with equal x and y speeds of opposite
            // sign; speed 1.5 gives (1.5, -1.5).
            if( (getBodyX() < minBound) || (getBodyX()) > maxBound)
                speed = speed * -1;
            
            body.setLinearVelocity(speed, -speed);

            return;
        }
        else if(moveMode.compareTo("movimientolibre") == 0)
        { 
            // The side flags are set outside this class. A flag on the side the body is heading
            // toward flips that component, so (-2, 2) with movingLeft becomes (2, 2).
            if( (movingLeft && velocity.x < 0) || (movingRight && velocity.x > 0))
                velocity.x = velocity.x * -1f;
        
            if( (movingUp && (velocity.y < 0f )) || (movingDown && velocity.y > 0))
                velocity.y = velocity.y * -1f;
                        
            body.setLinearVelocity(velocity);
        }
        else if(moveMode.compareTo("movimientocircularizquierda") == 0)
        {
            moveCircular(-2.0f);
        }
        else if(moveMode.equals("movimientocircularderecha"))
        {
            moveCircular(2.0f); 
        }
    }

    /**
     * Moves angle by -f times Gdx's frame delta, not act's delta. The velocity components are the
     * signed square roots of cos and sin, scaled by 1.3. At angle 0 the velocity is (1.3, 0), and
     * at 45 degrees both parts are about 1.09. With f = 2 and a 1/60-second frame, angle drops by
     * about 0.033 per call.
     */
    private void moveCircular(float f) 
    {
        circling = true;

        angle -= Gdx.graphics.getDeltaTime() * f;

        double velx = Math.pow(Math.abs(MathUtils.cos(angle)), 0.5) * Math.signum(MathUtils.cos(angle)) * 1.3;
        double vely = Math.pow(Math.abs(MathUtils.sin(angle)), 0.5) * Math.signum(MathUtils.sin(angle)) * 1.3;

        Vector2 v = new Vector2((float) velx, (float) vely);

        body.setLinearVelocity(v); 
    }

    /**
     * Stops x motion and adds 0.1 of downward speed. getFrame calls it on every FALLING frame, so
     * a body at rest also gets this nudge each frame.
     */
    private void slowFall() { 
        body.setLinearVelocity(0.0f, body.getLinearVelocity().y - 0.1f); 
    }

    private float getBodyY() { 
        return body.getPosition().y; 
    }

    private float getBodyX() { 
        return body.getPosition().x; 
    }

    /**
     * Builds a dynamic body with a solid box, a thin foot sensor and, for fantasma, a circular
     * sensor of radius 2.0 (0.8 × 2.5). The FixtureDef is reused, so friction 6 carries over to
     * the sensors and isSensor stays true for the circle. Box2D copies a shape when it creates a
     * fixture, so one PolygonShape can be reset and then disposed.
     */
    private void createBody() {
        BodyDef bd = new BodyDef();
        bd.position.set(spawnPosition);
        bd.type = BodyDef.BodyType.DynamicBody; 
        body = world.createBody(bd);
        // The body's user data and each fixture's tag let contact handling tell this enemy, its
        // foot and its aura apart.
        body.setUserData(this);

        if(kind.equals("fantasma"))
            body.setGravityScale(0); 

        PolygonShape shape = new PolygonShape();

        // Half-sizes 0.14 by 0.42 give a body 0.28 by 0.84 units; tornillos is 0.296 by 0.76.
        if(!kind.equals("tornillos"))
            shape.setAsBox(0.14f, 0.42f);
        else
            shape.setAsBox(0.148f, 0.38f);

        FixtureDef fixtureDef = new FixtureDef();
        fixtureDef.shape = shape;
        fixtureDef.friction = 6; 
        body.createFixture(fixtureDef).setUserData(ZombieGame.zombieTag);
        
        // For the default box, the offset equals the half-height, so the 0.084-unit-tall foot
        // sensor is centred on the bottom edge.
        if(!kind.equals("tornillos"))
            shape.setAsBox(0.14f, 0.042f, new Vector2(0, -0.42f), 0f);
        else
            shape.setAsBox(0.148f, 0.042f, new Vector2(0, -0.421f), 0f);

        fixtureDef.shape = shape; 
        fixtureDef.isSensor = true;

        body.createFixture(fixtureDef).setUserData(ZombieGame.zombieFootTag);

        if(kind.equals("fantasma"))
        { 
            CircleShape circle = new CircleShape(); 
            circle.setRadius(scale * 2.5f);
            fixtureDef.shape = circle; 
            fixtureDef.isSensor = true;
            body.createFixture(fixtureDef).setUserData(ZombieGame.ghostAuraTag);
        }
        
        shape.dispose();

        // Actor size in pixels, separate from the body size: most kinds are 0.8 units wide, and
        // calabaza is 0.65 by 0.96.
        if(kind.equals("cerebro") || kind.equals("cacerola") || kind.equals("momia") || kind.equals("fantasma"))
            this.setSize(scale * ZombieGame.pixelsPerUnit, ZombieGame.pixelsPerUnit * 1.04f);
        else
        {
            if(!kind.equals("calabaza"))
                this.setSize(scale * ZombieGame.pixelsPerUnit, ZombieGame.pixelsPerUnit * 1.0f);
            else
                this.setSize(ZombieGame.pixelsPerUnit * 0.65f, ZombieGame.pixelsPerUnit * 0.96f);
        }
    }

    private void resetStateTime() {
        stateTime = 0;
    } 

    /**
     * Sets velocity to (speed, 4.8) directly instead of applying an impulse, so the launch does
     * not depend on body mass.
     */
    public void jump()
    {
        if(!this.jumpDisabled)
        {
            this.airborne = true;

            if(!randomStart)
                body.setLinearVelocity(new Vector2(speed, 4.8f));
            else
               body.setLinearVelocity(new Vector2(speed, 4.8f)); 
        } 
    }

    /**
     * Hops only when x velocity is not 0 or ±1, and the body is grounded moving at other than
     * ±chaseSpeed, or grounded with randomStart. Velocity is zeroed first, so the upward impulse
     * of 5 acts from rest; the resulting speed is 5 divided by the body mass.
     */
    public void hop()
    {   
        if((body.getLinearVelocity().x != 1f) && (body.getLinearVelocity().x != -1f) && (body.getLinearVelocity().x != 0f))
            if((onGround && body.getLinearVelocity().x != chaseSpeed && onGround && body.getLinearVelocity().x != -chaseSpeed) || (onGround && randomStart)) 
            {  
                this.airborne = true;
                body.setLinearVelocity(0f, 0f);
                body.applyLinearImpulse(new Vector2(0, 5.0f), body.getWorldCenter(), true);
            } 
    } 

    /**
     * Runs movement before projectile bookkeeping. Dispatch compares getName() with equals, so a
     * name must be set before the first act. A momia in its attack gets no movement update, so it
     * keeps the target it saved until getFrame uses it.
     */
    @Override
    public void act(float delta) 
    {
        super.act(delta); 
        stateTime += delta; 
        // frameCount grows on every call and resets only when a cooldown expires, so throws are
        // timed in act calls, not seconds.
        frameCount++; 

        if(getName().equals("cerebro") || getName().equals("cacerola") || getName().equals("chico") || getName().equals("calabaza") || getName().equals("chica") || getName().equals("tornillos"))
        {//if chaser, track player position and move towards player
            if((minBound == 0f) && (maxBound == 0f))
                updateChaser(); 
            else
                updatePatrol();
        }
        else
        { 
            if(getName().equals("momia"))
            { 
                if((minBound == 0f) && (maxBound == 0f) && !mummyAttacking)
                    updateChaser(); 
                else
                { 
                    if(!mummyAttacking)
                        updatePatrol();
                }
            }
            else
            {
                if(getName().equals("fantasma"))
                { 
                    // While chasing and the player is unhurt, the fantasma flies straight at the
                    // player's body. While the player is hurt, it gets no new velocity.
                    if(this.isChasing() && !game.getPlayerHurt()) //if in chase, track player position 
                    { 
                        lungeAt(this.player.getBody().getPosition()); 
                        circling = false;
                    }
                    else
                        if(!game.getPlayerHurt())   
                            updateMovement(); 
                }
            }
        } 
        
        if(getName().equals("cerebro"))
        { 
            if(brainThrown && (brainProjectile != null))
            { 
                brainReady = false;

                //remove finished projectiles
                for(Projectile b : brainProjectiles)
                {
                    // checkBounds true means the projectile is done: its body and actor are
                    // removed, and brainThrown is cleared so a new throw can be readied.
                    if(b.checkBounds())
                    { 
                        finishedBrain = b;
                        b.removeBody();
                        b.remove();
                        brainThrown = false;
                    } 
                }   

                // Removal waits until after the loop because removing from a LinkedList inside its
                // for-each loop throws ConcurrentModificationException. If nothing finished, the
                // reference is null or already removed, and the list stays unchanged.
                brainProjectiles.remove(finishedBrain);
            }

            // With brainCooldown 120, brainReady is set on the call where frameCount passes 120,
            // and the count restarts. Frames spent with a brain in flight also count, so readiness
            // can follow right after the projectile clears.
            if( (brainCooldown != 0) && !brainThrown && frameCount > brainCooldown)
            { 
                frameCount = 0;
                brainReady = true; 
            }
        } 

        if(getName().equals("cacerola"))
        { 
            if(panThrown && (panProjectile != null))
            { 
                panReady = false; 

                //remove finished projectiles
                for(ProjectileActor b : panProjectiles)
                {
                    // A hit on any listed pan destroys the current panProjectile and takes it off
                    // the stage.
                    if(b.isHit())
                    { 
                        finishedPan = b;
                        panProjectile.destroy();
                        panProjectile.remove();

                        panThrown = false;
                    } 
                }   

                panProjectiles.remove(finishedPan);
            } 

            // Shares frameCount with the brain timer; one name cannot be both "cerebro" and
            // "cacerola", so the two timers never run together.
            if( (panCooldown != 0) && !panThrown && frameCount > panCooldown)
            { 
                frameCount = 0;
                panReady = true; 
            }
        }  
    }

    /**
     * Maps velocity and attack flags to a state, with side effects: attack states stop x motion
     * through moveX(0), and the pan attack schedules a timer task. It runs twice per draw, once in
     * draw and once in getFrame. For walking kinds, y velocity above 0 is JUMPING and below 0 is
     * FALLING; with y at 0, a moving body is RUNNING and a still one FALLING. Nonzero y while
     * grounded or flying is RUNNING.
     */
    public PlayerState2 computeState() 
    { // inspect body to determine current state.
        if(getName().equals("chico") || getName().equals("chica") || getName().equals("tornillos"))
        { 
            // For example, grounded at (1.5, 0) is RUNNING, at (0, 0) FALLING, and airborne at (0,
            // -2) FALLING.
            if((body.getLinearVelocity().y == 0.0f) || (!onGround && !flying))
            {  
                if(body.getLinearVelocity().y > 0) 
                    return PlayerState2.JUMPING; 
                else
                { 
                    if(body.getLinearVelocity().y < 0) 
                        return PlayerState2.FALLING; 
                    else
                    {
                        if(body.getLinearVelocity().x != 0) 
                            return PlayerState2.RUNNING; 
                        else
                            return PlayerState2.FALLING; 
                    }
                } 
            }
            else
                return PlayerState2.RUNNING; 
        } 

        if(getName().equals("cerebro"))
        {  
            if(!brainThrown)
            {
                if(body.getLinearVelocity().y == 0.0f || (!onGround && !flying))
                { 
                    if(body.getLinearVelocity().y > 0) 
                        return PlayerState2.JUMPING; 
                    else
                    { 
                        if(body.getLinearVelocity().y < 0) 
                            return PlayerState2.FALLING; 
                        else
                        {
                            if(body.getLinearVelocity().x != 0) 
                                return PlayerState2.RUNNING; 
                            else
                                return PlayerState2.FALLING; 
                        }
                    } 
                }
                else
                    return PlayerState2.RUNNING; 
            } 
            else
            {
                // getFrame has no case for ATTACKCEREBRO, so the idle frame shows while the brain
                // is out and x motion is held at 0.
                moveX(0f);  
                return PlayerState2.ATTACKCEREBRO;
            }
        } 

        if(getName().equals("cacerola"))
        {   
            // panDone lets the thrower return to its normal states before panThrown clears.
            if(!panThrown || panDone)
            {
                if(body.getLinearVelocity().y == 0.0f || (!onGround && !flying))
                { 
                    if(body.getLinearVelocity().y > 0) 
                        return PlayerState2.JUMPING; 
                    else
                    { 
                        if(body.getLinearVelocity().y < 0) 
                            return PlayerState2.FALLING; 
                        else
                        {
                            if(body.getLinearVelocity().x != 0) 
                                return PlayerState2.RUNNING; 
                            else
                                return PlayerState2.FALLING; 
                        }
                    } 
                }
                else
                    return PlayerState2.RUNNING; 
            } 
            else
            { 
                moveX(0f); 
                // Each call that reaches this branch schedules another SetFinishedTask 0.8 seconds
                // ahead.
                Timer.schedule(new SetFinishedTask(this), 0.8f);       
                return PlayerState2.ATTACKCACEROLA;
            }
        }  

        if(getName().equals("momia"))
        { 
            // mummyRecovering is tested first, so the up animation takes priority over the attack
            // flag.
            if(!mummyRecovering)
            {
               if(!mummyAttacking)
                {
                    if(body.getLinearVelocity().y == 0.0f || (!onGround && !flying))
                    { 
                        if(body.getLinearVelocity().y > 0) 
                            return PlayerState2.JUMPING; 
                        else
                        { 
                            if(body.getLinearVelocity().y < 0) 
                                return PlayerState2.FALLING; 
                            else
                            {
                                if(body.getLinearVelocity().x != 0) 
                                    return PlayerState2.RUNNING; 
                                else
                                    return PlayerState2.FALLING; 
                            }
                        } 
                    }
                    else 
                        return PlayerState2.RUNNING; 
                }
                else
                    moveX(0f);  
                    // Reached only while mummyAttacking is set, because every path of the branch
                    // above returns.
                    return PlayerState2.ATTACKMOMIAABAJO; 
            }
            else
                moveX(0f);  

            return PlayerState2.ATTACKMOMIAARRIBA;
        }   
        
        if(getName().equals("fantasma"))
        { 
            // The fantasma is always drawn from the looping run animation.
            return PlayerState2.RUNNING;  
        } 
        
        if(getName().equals("calabaza"))
        { 
            if(!kicking)
            {
                if(body.getLinearVelocity().y == 0.0f || (!onGround && !flying))
                {  
                    if(body.getLinearVelocity().y > 0) 
                        return PlayerState2.JUMPING; 
                    else
                    { 
                        if(body.getLinearVelocity().y < 0) 
                            return PlayerState2.FALLING; 
                        else
                        {
                            if(body.getLinearVelocity().x != 0) 
                                return PlayerState2.RUNNING; 
                            else
                                return PlayerState2.FALLING; 
                        } 
                    }
                }
                else 
                    return PlayerState2.RUNNING; 
            }
            else 
                return PlayerState2.PATADACALABAZA;
        }   
        
        // Names matching no branch fall back to FALLING, so getFrame also applies slowFall to
        // them.
        return PlayerState2.FALLING;
    } 

    @Override
    public void draw(Batch b, float parentAlpha) 
    {  
        super.draw(b, parentAlpha); 

        // Converts the body centre to pixels and offsets it by half the width and by height/2.2,
        // so the sprite sits a little above centred. With a 64-pixel-tall actor, the bottom edge
        // is about 29 pixels below the body centre rather than 32.
        this.setPosition(body.getPosition().x * ZombieGame.pixelsPerUnit - (this.getWidth() / 2f), body.getPosition().y * ZombieGame.pixelsPerUnit - (this.getHeight() / 2.2f)); 
        
        // A kicking calabaza is drawn from the same corner at 7/8 of the width and 4/5 of the
        // height.
        if(computeState() != PlayerState2.PATADACALABAZA)
            b.draw(getFrame(stateTime), this.getX(), this.getY(), this.getWidth(), this.getHeight()); 
        else
            b.draw(getFrame(stateTime),  this.getX(), this.getY(), this.getWidth() - (this.getWidth() / 8f), this.getHeight() - (this.getHeight() / 5f));
    }

    public Body getBody() {
        return body;
    }
 
    /**
     * Cooldown in act calls; 0 turns off automatic readiness.
     */
    public void setBrainCooldown(int cd)
    {
        this.brainCooldown = cd;
    } 

    /**
     * Inclusive at both ends: randomInt(1, 3) calls nextInt(3) and adds 1, giving 1, 2 or 3. max
     * below min makes the bound non-positive, and nextInt throws IllegalArgumentException.
     */
    public int randomInt(int min, int max)
    {
        return new Random().nextInt((max - min) + 1) + min;
    }

    public boolean isChasing()
    {
        return chasing;
    }

    /**
     * Sets velocity to 1.5 along the unit vector to the target, so speed does not grow with
     * distance. A target 3 right and 4 up gives direction (0.6, 0.8) and velocity (0.9, 1.2). A
     * target at the body's own position leaves a zero vector, which nor() does not change, so the
     * body stops.
     */
    public void lungeAt(Vector2 targetPosition)
    {
        circling = false;
        homing = true;

        Vector2 direction = new Vector2(targetPosition.x - body.getPosition().x, targetPosition.y - body.getPosition().y).nor();
        float lungeSpeed = 1.5f;
        Vector2 velocity = new Vector2(direction.x * lungeSpeed, direction.y * lungeSpeed);
        body.setLinearVelocity(velocity); 
    }

    /**
     * Computes the state and picks a key frame by the field this.stateTime; the parameter is not
     * read. It then uses finished animations as timers for kicks, throws and the momia teleport,
     * and flips the frame to match direction. Key frames are shared TextureRegion objects, so a
     * flip persists into later frames, which is why every flip is guarded by isFlipX.
     */
    public TextureRegion getFrame(float stateTime)
    {  
        state = computeState();
        
        switch (state) 
        {
            case ATTACKCACEROLA:  
                this.frame = panAnimation.getKeyFrame(this.stateTime, false);
                break;

            case ATTACKMOMIAABAJO:  
                this.frame = mummyAttackDownAnimation.getKeyFrame(this.stateTime, false);
                break;

            case ATTACKMOMIAARRIBA:  
                this.frame = mummyAttackUpAnimation.getKeyFrame(this.stateTime, false);
                break;

            case DEAD: 
                break;

            case JUMPING: 
                this.frame = idleAnimation.getKeyFrame(this.stateTime, false);
                airborne = true;
                break;

            case RUNNING:
                this.frame = runAnimation.getKeyFrame(this.stateTime, true); 
                airborne = false;
                break;

            case PATADACALABAZA:
                this.frame = pumpkinKickAnimation.getKeyFrame(this.stateTime, false); 
                break;

            // FALLING shows the first idle frame and calls slowFall on every such frame.
            case FALLING:
                this.frame = idleAnimation.getKeyFrame(this.stateTime, false); 
                airborne = false;
                slowFall();
                break;

            default:  
                this.frame = idleAnimation.getKeyFrame(this.stateTime, false);
                airborne = false;
                break;
        }

        // The kick ends when isAnimationFinished reports stateTime past the frame count times 0.1
        // seconds; stateTime is then zeroed.
        if(kind.equals("calabaza"))
            if(pumpkinKickAnimation.isAnimationFinished(this.stateTime) && kicking)
            {
                stateTime = 0f;
                kicking = false;
            } 

        if(kind.equals("cerebro"))
            if(brainAnimation.isAnimationFinished(this.stateTime) && brainReady)
            {
                stateTime = 0f;

                //throw brain projectile 
                throwBrain();
            } 

        if(kind.equals("cacerola"))
            if(panAnimation.isAnimationFinished(this.stateTime) && panReady)
            {  
                stateTime = 0f;

                //throw pan projectile
                throwPan(); 
            } 

        if(kind.equals("momia"))
        {
            // When the down animation ends, setTransform moves the body to the saved target raised
            // by 0.16. The momia then enters recovery, and the zeroed bounds make it chase from
            // then on.
            if(mummyAttackDownAnimation.isAnimationFinished(this.stateTime) && mummyAttacking)
            {
                jumpTarget.y = jumpTarget.y + (0.16f);
                body.setTransform(jumpTarget, 0f);
                mummyAttacking = false;
                mummyRecovering = true;
                minBound = 0;
                maxBound = 0; 
                this.stateTime = 0f;
            }

            // Checked on every call; stateTime was just zeroed at the teleport, so recovery lasts
            // the full up animation.
            if(mummyAttackUpAnimation.isAnimationFinished(this.stateTime))
            {
                mummyBusy = false;
                mummyRecovering = false;
                mummyReset = false;
            } 
        }
        
        // Non-fantasma kinds flip by x velocity. A circling fantasma keeps its frame unchanged;
        // otherwise a homing fantasma faces the player and a non-homing one faces along its
        // velocity.
        if(!kind.equals("fantasma") || circling)
        {
            if(!kind.equals("fantasma"))
            {
                // Negative x velocity, or facingLeft already false, flips an unflipped frame and
                // clears facingLeft; the second test undoes the flip. The facingLeft terms carry
                // the facing onto frames of a newly chosen animation and through zero velocity.
                if((body.getLinearVelocity().x < 0 || !facingLeft) && !frame.isFlipX()) 
                { 
                    frame.flip(true, false);
                    facingLeft = false;
                }
                else if((body.getLinearVelocity().x > 0 || facingLeft) && frame.isFlipX()) 
                { 
                    frame.flip(true, false);
                    facingLeft = true;
                }
            }
        }
        else
        {
            if(homing)
            {                 
                if((player.getBodyX() < getBodyX() || !facingLeft) && !frame.isFlipX()) 
                { 
                    frame.flip(true, false);
                    facingLeft = false;
                }
                else if((player.getBodyX() > getBodyX() || facingLeft) && frame.isFlipX()) 
                { 
                    frame.flip(true, false);
                    facingLeft = true;
                } 
            }
            else 
            { 
                if((body.getLinearVelocity().x < 0 || !facingLeft) && !frame.isFlipX()) 
                { 
                    frame.flip(true, false);
                    facingLeft = false;
                }
                else if((body.getLinearVelocity().x > 0 || facingLeft) && frame.isFlipX()) 
                { 
                    frame.flip(true, false);
                    facingLeft = true;
                }
            } 
        }

        // Keeps stateTime small, since a large float loses the precision needed to add per-frame
        // deltas.
        if(this.stateTime>10000) 
            resetStateTime();
        
        lastState = state;

        return frame;
    }

    /**
     * Box2D frees the body, but the field still refers to it, so no body call may follow.
     */
    public void destroyBody() {
        world.destroyBody(body); 
    }

    /**
     * Only the fantasma branch of act reads this flag.
     */
    public void setChasing(boolean b) {
        this.chasing = b; 
    }

    /**
     * Does nothing while a brain is in flight. The spawn point is 0.2 units out on the side set by
     * facingLeft and 0.1 below centre; false facingLeft means -x and the side "izquierda". The
     * projectile goes into brainProjectiles for act's cleanup and onto the stage so it acts and
     * draws.
     */
    public void throwBrain()
    {
        String targetSide;

        if(!brainThrown)
        {
            if(!facingLeft)
                brainSpawn = new Vector2(getBodyX() - 0.2f, getBodyY() - 0.1f);
            else
                brainSpawn = new Vector2(getBodyX() + 0.2f, getBodyY() - 0.1f);

            if(facingLeft == false)
                targetSide = "izquierda";
            else
                targetSide = "derecha";
 
            brainThrown = true; 
            // Aimed at the player body's current position; no lead is added for movement.
            Vector2 toss = computeProjectileVelocity(player.getBody().getPosition());  
            brainProjectile = new Projectile(assets, toss, world, game, brainSpawn, targetSide, brainTexture, brainFlyingTexture, this.getBodyY(), player.getBodyY()); 
            brainProjectile.setName("cerebroVolador"); 
            brainProjectiles.add(brainProjectile);
            stage.addActor(brainProjectile); 
        }
    }

    /**
     * The direction is the unit vector to the target, and the speed steps with the horizontal gap
     * alone. A target 3.5 units right and level gives direction (1, 0), speed 3 and velocity (3,
     * 0). A gap of 8 units or more matches no branch and keeps the initial 2.
     */
    public Vector2 computeProjectileVelocity(Vector2 targetPosition) {
        float speed = 2f;
        Vector2 direction = new Vector2(targetPosition.x - body.getPosition().x, targetPosition.y - body.getPosition().y).nor();

        float distance = targetPosition.x - body.getPosition().x;

        if((distance < 1) && distance > -1)
            speed = 2f;  
        else if( (distance < 2) && distance > -2)
            speed = 2f; 
        else if(distance < 3 && distance > -3)
            speed = 2.5f; 
        else if(distance < 4 && distance > -4)
            speed = 3f; 
        else if(distance < 5 && distance > -5)
            speed = 3.9f; 
        else if(distance < 6 && distance > -6)
            speed = 5f; 
        else if(distance < 7 && distance > -7)
            speed = 5f; 
        else if(distance < 8 && distance > -8)
            speed = 5f; 
        
        Vector2 velocity = new Vector2(direction.x * speed, direction.y * speed);
        return velocity;
    }

    public boolean isRising()
    {
        if(body.getLinearVelocity().y > 0)
            return true;
        
        return false; 
    }

    /**
     * Follows the same spawn and aim rules as throwBrain. It also clears panDone so computeState
     * shows the attack state while the pan is out.
     */
    public void throwPan()
    {
        String targetSide;

        if(!panThrown)
        { 
            this.panDone = false;

            if(!facingLeft)
                panSpawn = new Vector2(getBodyX() - 0.2f, getBodyY() - 0.1f);
            else
                panSpawn = new Vector2(getBodyX() + 0.2f, getBodyY() - 0.1f);

            if(facingLeft == false)
                targetSide = "izquierda";
            else
                targetSide = "derecha";

            panThrown = true; 

            Vector2 toss = computeProjectileVelocity(player.getBody().getPosition());  
            panProjectile = new ProjectileActor(assets, toss, world, game, panSpawn, targetSide, panTexture, panFlyingTexture, this.getBodyY(), player.getBodyY()); 
            panProjectile.setName("cacerolaVoladora"); 
            panProjectiles.add(panProjectile);
            stage.addActor(panProjectile);
        }  
    }

    /**
     * Cooldown in act calls, sharing frameCount as in setBrainCooldown; 0 turns off automatic
     * readiness.
     */
    public void setPanCooldown(int cd)
    {
        panCooldown = cd;
    }
}
