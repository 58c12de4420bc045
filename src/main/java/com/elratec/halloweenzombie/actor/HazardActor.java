/*
 * Builds and draws one physics hazard, chosen by objectName: an axe ("hacha") that swings or
 * spins, or a rotating platform ("plataformagiratoria"). Each is a small static anchor body joined
 * by a revolute joint to a moving mainBody, and the axe also gets two static sensor bodies beside
 * its pivot. The constructor picks the sprite region and calls the matching builder. Each frame,
 * draw copies mainBody's position and angle onto the sprite. destroy removes every body a builder
 * created, and spin pushes mainBody with an angular impulse.
 */
package com.elratec.halloweenzombie.actor;

import com.elratec.halloweenzombie.ZombieGame;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.CircleShape;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.physics.box2d.PolygonShape;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.physics.box2d.joints.RevoluteJointDef;
import com.badlogic.gdx.scenes.scene2d.Actor;

public class HazardActor extends Actor {

    /**
     * Region cut from textureHazards in the constructor; its size differs per hazard type and
     * platform colour.
     */
    private Sprite sprite;
    /**
     * Anchor position in world units; both builders place the anchor body here.
     */
    private Vector2 startPosition;
    public Body mainBody;
    public Body anchorBody;
    /**
     * Set only by buildAxeBodies; it stays null for platforms, which is why destroy checks both
     * sensors for null.
     */
    public Body leftSensor;
    public Body rightSensor;
    public World world;
    /**
     * Seconds accumulated by act.
     */
    float time = 0;

    /**
     * Used only by the platform builder, which passes it to setAngularVelocity in radians per
     * second.
     */
    private float angularSpeed;

    /**
     * Replaced by a fresh definition in whichever builder runs; world.createJoint reads it once.
     */
    private RevoluteJointDef joint = new RevoluteJointDef();

    /**
     * Used only for the axe: true gives a free-spinning motor, false gives a pendulum limited to
     * about ±80 degrees.
     */
    private boolean motorized = false;

    /**
     * Only "hacha" and "plataformagiratoria" build bodies; for a platform, color selects which
     * 128- or 160-pixel-wide strip of textureHazards is drawn.
     */
    public HazardActor(Texture textureHazards, World world, Vector2 startPosition, String objectName, String color, float angularSpeed, boolean motorized) {
        if (objectName.equals("hacha")) {
            this.sprite = new Sprite(textureHazards, 0, 129, 86, 127);
            time = 0;
            this.world = world;
            this.startPosition = startPosition;
            this.motorized = motorized;
            buildAxeBodies();
        } else if (objectName.equals("plataformagiratoria")) {
            switch (color) {
                case "marron":
                    this.sprite = new Sprite(textureHazards, 0, 32, 160, 32);
                    break;
                case "verdeclarito":
                    this.sprite = new Sprite(textureHazards, 0, 288, 128, 32);
                    break;
                case "verdeoscuro":
                    this.sprite = new Sprite(textureHazards, 0, 320, 160, 32);
                    break;
                case "azulcuadritos":
                    this.sprite = new Sprite(textureHazards, 0, 96, 160, 32);
                    break;
                case "rojocuadritos":
                    this.sprite = new Sprite(textureHazards, 0, 0, 160, 32);
                    break;
            }

            time = 0;
            this.world = world;
            this.startPosition = startPosition;
            this.angularSpeed = angularSpeed;
            buildPlatformBodies();
        }
    }

    /**
     * The blade body is centred 0.64 below the anchor and its box has a 0.64 half-height, so its
     * top edge sits on the pivot; localAnchorB (0, 0.64) pins that edge to the anchor centre.
     */
    private void buildAxeBodies() {

        BodyDef anchorDef = new BodyDef();
        anchorDef.type = BodyDef.BodyType.StaticBody;
        anchorDef.position.set(startPosition);
        anchorDef.angle = 0;
        anchorBody = world.createBody(anchorDef);
        FixtureDef anchorFix = new FixtureDef();
        anchorFix.density = 1.0f;
        anchorFix.restitution = 0.00f;
        anchorFix.friction = 0.00f;
        anchorFix.shape = new CircleShape();
        anchorFix.shape.setRadius(0.03f);
        anchorBody.createFixture(anchorFix).setUserData(ZombieGame.nothingTag);
        // The fixture keeps its own copy of the shape, so the native shape can be freed right
        // after createFixture.
        anchorFix.shape.dispose();

        BodyDef mainDef = new BodyDef();
        mainDef.type = BodyDef.BodyType.DynamicBody;
        mainDef.position.set(startPosition.x, startPosition.y - 0.64f);
        mainDef.angle = 0;
        mainBody = world.createBody(mainDef);
        FixtureDef mainFix = new FixtureDef();
        mainFix.density = 1.0f;
        mainFix.restitution = 0.00f;
        mainFix.friction = 0.00f;
        // The full 0.86 x 1.28 box is a sensor tagged nothing; only the lower fixture added later
        // is solid.
        mainFix.isSensor = true;

        PolygonShape mainShape = new PolygonShape();
        mainShape.setAsBox(0.43f, 0.64f);
        mainFix.shape = mainShape;
        mainBody.createFixture(mainFix).setUserData(ZombieGame.nothingTag);

        joint = new RevoluteJointDef();
        joint.bodyA = anchorBody;
        joint.bodyB = mainBody;
        // Keeps the anchor's tiny circle from colliding with the blade it holds.
        joint.collideConnected = false;

        joint.localAnchorA.set(0f, 0f);
        joint.localAnchorB.set(0f, 0.64f);

        // Motorized: no limits, and the motor drives the blade round at motorSpeed with at most 20
        // torque. Otherwise the joint has no motor and the swing is clamped to ±1.3962634 rad.
        if (motorized) {
            joint.enableLimit = false;
            joint.enableMotor = true;
            joint.maxMotorTorque = 20f;
            joint.motorSpeed = 1.2217305f; // 70 degrees per second
        } else {
            joint.enableLimit = true;
            joint.lowerAngle = -1.3962634f; // 80 degrees
            joint.upperAngle = 1.3962634f;

            joint.enableMotor = false;
        }


        world.createJoint(joint);

        // right sensor

        BodyDef rightSensorDef = new BodyDef();
        rightSensorDef.type = BodyDef.BodyType.StaticBody;
        // Sensor bodies sit 0.42 to each side of the pivot, and their fixtures add a further ±0.5
        // offset. For example, the right box is centred at anchor.x + 0.92, anchor.y + 0.1, and is
        // 0.2 wide.
        rightSensorDef.position.set(anchorBody.getPosition().x + 0.42f, anchorBody.getPosition().y);
        rightSensorDef.angle = 0;
        rightSensor = world.createBody(rightSensorDef);
        // Body user data points back to this actor, so contact handling can reach the hazard from
        // either stop sensor.
        rightSensor.setUserData(this);
        FixtureDef rightSensorFix = new FixtureDef();
        rightSensorFix.density = 1.0f;
        rightSensorFix.friction = 0.00f;
        rightSensorFix.isSensor = true;
        // Reuses mainShape: setAsBox replaces its vertices, and the fixtures made earlier already
        // hold their own copies.
        mainShape.setAsBox(0.1f, 0.1f, new Vector2(0.5f, 0.1f), 0);
        rightSensorFix.shape = mainShape;
        rightSensor.createFixture(rightSensorFix).setUserData(ZombieGame.axeStop1Tag);


        // left sensor
        BodyDef leftSensorDef = new BodyDef();
        leftSensorDef.type = BodyDef.BodyType.StaticBody;
        leftSensorDef.position.set(anchorBody.getPosition().x - 0.42f, anchorBody.getPosition().y);
        leftSensorDef.angle = 0;
        leftSensor = world.createBody(leftSensorDef);
        leftSensor.setUserData(this);
        FixtureDef leftSensorFix = new FixtureDef();
        leftSensorFix.density = 1.0f;
        leftSensorFix.friction = 0.00f;
        leftSensorFix.isSensor = true;
        mainShape.setAsBox(0.1f, 0.1f, new Vector2(-0.5f, 0.1f), 0);
        leftSensorFix.shape = mainShape;
        leftSensor.createFixture(leftSensorFix).setUserData(ZombieGame.axeStop2Tag);


        // hazard collision fixture of the blade
        mainFix.density = 1.0f;
        mainFix.restitution = 0.00f;
        mainFix.friction = 0.00f;
        // The solid blade fixture covers only the lower blade: its centre is 0.42 below the body
        // centre with a 0.22 half-height, so it spans -0.64 to -0.20.
        mainFix.isSensor = false;
        mainShape.setAsBox(0.43f, 0.22f, new Vector2(0f, -0.42f), 0);
        mainFix.shape = mainShape;
        // The only non-sensor fixture on the blade, and the only one tagged as the blade.
        mainBody.createFixture(mainFix).setUserData(ZombieGame.axeBladeTag);

        // Frees mainShape once, after its last use by any fixture.
        mainFix.shape.dispose();


        // Pixel size used by draw to centre the sprite on the body.
        setSize(86, 128);
    }

    /**
     * The platform is a kinematic body centred on the anchor. It turns at the velocity set at the
     * end of this method and ignores forces and impulses.
     */
    private void buildPlatformBodies() {
        BodyDef anchorDef = new BodyDef();
        anchorDef.type = BodyDef.BodyType.StaticBody;
        anchorDef.position.set(startPosition);
        anchorDef.angle = 0;
        anchorBody = world.createBody(anchorDef);
        FixtureDef anchorFix = new FixtureDef();
        anchorFix.density = 1.0f;
        anchorFix.restitution = 0.00f;
        anchorFix.friction = 0.00f;
        anchorFix.shape = new CircleShape();
        anchorFix.shape.setRadius(0.03f);
        anchorBody.createFixture(anchorFix).setUserData(ZombieGame.nothingTag);
        anchorFix.shape.dispose();

        BodyDef platformBodyDef = new BodyDef();
        platformBodyDef.type = BodyDef.BodyType.KinematicBody;
        platformBodyDef.position.set(startPosition);
        platformBodyDef.angle = 0;
        mainBody = world.createBody(platformBodyDef);

        FixtureDef platformFix = new FixtureDef();
        platformFix.density = 1.0f;
        platformFix.restitution = 0.00f;
        platformFix.friction = 0.00f;
        platformFix.isSensor = false;
        PolygonShape platformShape = new PolygonShape();
        // A 1.28 x 0.32 box, matching the 128 x 32 pixel size set below.
        platformShape.setAsBox(0.64f, 0.16f);
        platformFix.shape = platformShape;
        mainBody.createFixture(platformFix).setUserData(ZombieGame.platformsTag);

        joint = new RevoluteJointDef();
        joint.bodyA = anchorBody;
        joint.bodyB = mainBody;
        joint.collideConnected = false;
        joint.localAnchorA.set(0f, 0f);
        joint.localAnchorB.set(0f, 0f);

        joint.enableLimit = false;
        joint.enableMotor = true;
        joint.maxMotorTorque = 20f;
        joint.motorSpeed = 1.2217305f; // 70 degrees per second

        world.createJoint(joint);


        platformFix.shape.dispose();

        // A kinematic body keeps this angular velocity until something changes it. For example, an
        // angularSpeed of 1.5 turns the platform 1.5 radians each second.
        mainBody.setAngularVelocity(angularSpeed);

        setSize(128, 32);
    }


    /**
     * Adds each frame's delta to time.
     */
    @Override
    public void act(float delta) {
        super.act(delta);
        time += delta;
    }

    /**
     * Destroys the bodies this hazard built (and with them the joint). Not allowed during a world
     * step; draw must not run afterwards.
     */
    public void destroy() {
        world.destroyBody(mainBody);
        world.destroyBody(anchorBody);
        // Sensors exist only for the axe.
        if (leftSensor != null) world.destroyBody(leftSensor);
        if (rightSensor != null) world.destroyBody(rightSensor);
    }

    /**
     * Box2D applies impulses only to dynamic bodies, so this moves the axe blade and leaves the
     * kinematic platform unchanged.
     */
    public void spin(float value) {
        mainBody.applyAngularImpulse(value, false);
    }

    /**
     * Converts mainBody's centre from world units to pixels and offsets the sprite by half its
     * size. For an 86-pixel-wide axe at body x = 2, the sprite's left edge is 2 * pixelsPerUnit -
     * 43. The Sprite's default origin is its centre, so rotation turns it about the body.
     */
    @Override
    public void draw(Batch batch, float parentAlpha) {
        super.draw(batch, parentAlpha);
        float x = (float) mainBody.getPosition().x * ZombieGame.pixelsPerUnit;
        float y = (float) mainBody.getPosition().y * ZombieGame.pixelsPerUnit;
        setPosition(x, y);
        sprite.setPosition(x - getWidth() / 2, y - getHeight() / 2);
        sprite.setRotation(mainBody.getAngle() * 57.295776f); // radians to degrees
        sprite.draw(batch);
    }


}
