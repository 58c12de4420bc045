/*
 * Turns the objects of a named Tiled layer into static Box2D bodies, one per ellipse, rectangle or
 * polyline. Pixel coordinates are divided by ZombieGame.pixelsPerUnit to get world units. Each
 * fixture carries the caller's userData string, and some named objects get an extra sensor fixture
 * with its own tag. The static defs and circle and polygon shapes are reused, so initShapes must
 * run before the ellipse or rectangle builders and disposeShapes after them. Polylines use a chain
 * shape made and freed per object.
 */
package com.elratec.halloweenzombie.control;

import com.elratec.halloweenzombie.ZombieGame;
import com.badlogic.gdx.maps.MapObject;
import com.badlogic.gdx.maps.MapObjects;
import com.badlogic.gdx.maps.objects.EllipseMapObject;
import com.badlogic.gdx.maps.objects.PolylineMapObject;
import com.badlogic.gdx.maps.objects.RectangleMapObject;
import com.badlogic.gdx.maps.tiled.TiledMap;
import com.badlogic.gdx.math.Ellipse;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.ChainShape;
import com.badlogic.gdx.physics.box2d.CircleShape;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.physics.box2d.PolygonShape;
import com.badlogic.gdx.physics.box2d.World;

import java.util.Iterator;

public class MapPhysics {

    /**
     * Reshaped by setRadius or setAsBox for each object; Box2D copies the shape into each fixture,
     * so reshaping leaves earlier bodies untouched.
     */
    private static CircleShape circleShape;
    private static PolygonShape polygonShape;
    /**
     * Each builder sets type, shape and isSensor on every object because values left by the
     * previous object would carry over; ellipses skip position and use setTransform.
     */
    private static BodyDef bodyDef = new BodyDef();
    private static FixtureDef fixtureDef = new FixtureDef();
    private static Body body;

    public static void initShapes() {
        polygonShape = new PolygonShape();
        circleShape = new CircleShape();
    }

    public static void disposeShapes() {
        polygonShape.dispose();
        circleShape.dispose();
    }

    public static void createEllipseBodies(World world, TiledMap map, String layerName, String userData, boolean isSensor) {
        // MapLayers.get returns null for an unknown layer name, so a wrong name ends in a
        // NullPointerException here.
        final MapObjects ellipseObjects = map.getLayers().get(layerName).getObjects();

        Iterator<EllipseMapObject> ellipsesIt = ellipseObjects.getByType(EllipseMapObject.class).iterator();
        while (ellipsesIt.hasNext()) {
            EllipseMapObject ellipseMapObject = ellipsesIt.next();
            final Ellipse ellipse = ellipseMapObject.getEllipse();

            // Only the width sets the radius, so an oval becomes a circle; 64 px wide at 32 px per
            // unit gives radius 1.
            circleShape.setRadius(ellipse.width * 0.5f / ZombieGame.pixelsPerUnit);

            bodyDef.type = BodyDef.BodyType.StaticBody;
            body = world.createBody(bodyDef);
            // The ellipse's x and y are its bottom-left corner, so half the width and height are
            // added to reach the center.
            body.setTransform(new Vector2((ellipse.x + ellipse.width * 0.5f) / ZombieGame.pixelsPerUnit,
                    (ellipse.y + ellipse.height * 0.5f) / ZombieGame.pixelsPerUnit), 0);

            fixtureDef.shape = circleShape;
            fixtureDef.isSensor = isSensor;
            body.createFixture(fixtureDef).setUserData(userData);
        }
    }

    private static ChainShape buildChainShape(PolylineMapObject polylineMapObject) {
        // Flat x, y pairs already offset by the polyline's position; [0,0, 64,32] at 32 px per
        // unit gives points (0,0) and (2,1). The caller must dispose the returned shape.
        float[] vertices = polylineMapObject.getPolyline().getTransformedVertices();
        Vector2[] worldVertices = new Vector2[vertices.length / 2];

        for (int i = 0; i < vertices.length / 2; ++i) {
            worldVertices[i] = new Vector2();
            worldVertices[i].x = vertices[i * 2] / ZombieGame.pixelsPerUnit;
            worldVertices[i].y = vertices[i * 2 + 1] / ZombieGame.pixelsPerUnit;
        }

        ChainShape chainShape = new ChainShape();
        chainShape.createChain(worldVertices);

        return chainShape;
    }

    public static void createRectangleBodies(World world, TiledMap map, String layerName, String userData, boolean isSensor) {
        final MapObjects rectangleObjects = map.getLayers().get(layerName).getObjects();

        Iterator<RectangleMapObject> rectanglesIt = rectangleObjects.getByType(RectangleMapObject.class).iterator();
        while (rectanglesIt.hasNext()) {
            final RectangleMapObject rectangleMapObject = rectanglesIt.next();
            final Rectangle rectangle = rectangleMapObject.getRectangle();

            bodyDef.type = BodyDef.BodyType.StaticBody;
            // The rectangle's x and y are its bottom-left corner, so the body sits at its center,
            // and setAsBox takes half the width and height.
            bodyDef.position.set((rectangle.getX() + rectangle.getWidth() / 2) / ZombieGame.pixelsPerUnit, (rectangle.getY() + rectangle.getHeight() / 2) / ZombieGame.pixelsPerUnit);
            body = world.createBody(bodyDef);
            polygonShape.setAsBox((rectangle.getWidth() / 2) / ZombieGame.pixelsPerUnit, (rectangle.getHeight() / 2) / ZombieGame.pixelsPerUnit);

            fixtureDef.shape = polygonShape;
            fixtureDef.isSensor = isSensor;


            if ("borrarPlataforma".equals(rectangleMapObject.getName())) {
                body.createFixture(fixtureDef).setUserData(userData);
                // Smaller sensor fixture inside the platform that marks it for removal
               polygonShape.setAsBox((rectangle.getWidth() / 4) / ZombieGame.pixelsPerUnit, (rectangle.getHeight() / 4) / ZombieGame.pixelsPerUnit);

                // The box was just shrunk to quarter half-extents, half as wide and high: 32 by 16
                // px for a 64 by 32 px platform, on the same body.
                fixtureDef.shape = polygonShape;
                // Forced to sensor whatever the argument; the next object sets isSensor from the
                // argument again.
                fixtureDef.isSensor = true;
                body.createFixture(fixtureDef).setUserData("borrarplataforma");
            } else {
                body.createFixture(fixtureDef).setUserData(userData);
            }

        }
    }

    public static void createPolylineBodies(World world, TiledMap map, String layerName, String userData, boolean isSensor) {
        final MapObjects polylineObjects = map.getLayers().get(layerName).getObjects();

        for (MapObject polylineMapObject : polylineObjects.getByType(PolylineMapObject.class)) {
            ChainShape chainShape = buildChainShape((PolylineMapObject) polylineMapObject);

            bodyDef.type = BodyDef.BodyType.StaticBody;
            // Chain vertices already include the object's position, so the body stays at the
            // origin; this also clears the position left by rectangle bodies.
            bodyDef.position.set(0, 0);
            body = world.createBody(bodyDef);

            fixtureDef.shape = chainShape;
            fixtureDef.isSensor = isSensor;

            // These two names add a second, sensor fixture over the same chain, tagged with the
            // name itself.
            if ("borrarpincho1".equals(polylineMapObject.getName())) {

                body.createFixture(fixtureDef).setUserData(userData);
                fixtureDef.shape = chainShape;
                fixtureDef.isSensor = true;
                body.createFixture(fixtureDef).setUserData("borrarpincho1");

            } else if ("borrarpincho2".equals(polylineMapObject.getName())) {

                body.createFixture(fixtureDef).setUserData(userData);
                fixtureDef.shape = chainShape;
                fixtureDef.isSensor = true;
                body.createFixture(fixtureDef).setUserData("borrarpincho2");

            } else {
                body.createFixture(fixtureDef).setUserData(userData);
            }
            // Each fixture holds its own copy of the chain, so freeing the temporary shape here
            // leaves the bodies intact.
            chainShape.dispose();

      }
    }
}
