/*
 * Moves a kinematic Box2D sensor body up and down between a lower and an upper world-height limit.
 * The constructor builds the body at the origin with one sensor fixture tagged as the zombie jump
 * sensor and starts it moving up at 0.5 units per second. Each act reverses the speed whenever the
 * body is outside the limits. Each draw only copies the body position into the actor in pixels and
 * draws no image of its own.
 */
package com.elratec.halloweenzombie.actor;

import com.elratec.halloweenzombie.ZombieGame;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.physics.box2d.PolygonShape;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.scenes.scene2d.Actor;

public class Hud extends Actor {

    /**
     * Shared by all instances: one tenth of the world width in units, used for both the sensor box
     * and the actor size.
     */
    public static float unitScale = ZombieGame.widthUnit / 10f;
    public World world;
    public Body body;
    float elapsed = 0;
    private FixtureDef bodyFixture;
    private Vector2 origin;
    private boolean initialized = false;
    private boolean reversed = false;
    private String type;
    private float speed = 0.5f, upperLimit = 0, lowerLimit = 0;


    public Hud(World world, Vector2 origin, float upperLimit, float lowerLimit , String type) {

        this.upperLimit = upperLimit;
        this.lowerLimit = lowerLimit;
        this.type = type;
        this.elapsed = 0;
        this.world = world;
        this.origin = origin;

        createBody();

    }

    private void createBody() {

        BodyDef bodyDef = new BodyDef();
        bodyDef.position.set(origin);


        bodyDef.type = BodyDef.BodyType.KinematicBody;
        body = world.createBody(bodyDef);
        body.setUserData(this);

        // Cuerpo
        PolygonShape body_shape = new PolygonShape();
        body_shape.setAsBox(unitScale/8.2f, unitScale/3.9f);

        bodyFixture = new FixtureDef();
        bodyFixture.shape = body_shape;
        // As a sensor it reports contacts but never pushes other bodies.
        bodyFixture.isSensor = true;
        body.createFixture(bodyFixture).setUserData(ZombieGame.zombieJumpSensorTag);

        body_shape.dispose();

        // Kinematic bodies ignore gravity, so this velocity alone moves it until act changes the
        // sign.
        body.setLinearVelocity(0,speed);
        
        setSize(unitScale * ZombieGame.pixelsPerUnit, 1.2f * unitScale * ZombieGame.pixelsPerUnit);
        
    }

    public float getBodyY() {
        return body.getPosition().y;
    }

    public void act(float delta) {
        super.act(delta);
        this.elapsed += delta;

        // The sign flips on any frame the body is past a limit, so the speed only ever alternates
        // between 0.5 and -0.5.
        if (getBodyY()>upperLimit || getBodyY()<lowerLimit) {
            speed *= -1;
        }

        body.setLinearVelocity(0,speed);
    }

    public void destroy() {
        world.destroyBody(body);
    }

    public void draw(Batch batch, float parentAlpha) {

        super.draw(batch, parentAlpha);

        // Dividing the height by 2.2 instead of 2 places the actor slightly higher relative to the
        // body centre than a centred sprite would be.
        setPosition(body.getPosition().x * ZombieGame.pixelsPerUnit - getWidth() / 2, body.getPosition().y * ZombieGame.pixelsPerUnit - getHeight() / 2.2f);
    }

}
