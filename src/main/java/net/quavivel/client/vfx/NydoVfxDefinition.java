/*
 * Turns one effect's JSON into an immutable, range-checked description, or throws a
 * JsonParseException that names the path of the bad value. parse reads the top-level effect
 * options. It hands each element of the emitters array to Emitter.parse, which passes its material
 * block on to Material.parse. Each level first rejects unknown keys, then reads every value
 * through small helpers that apply a default and an allowed range. The private constructor runs
 * last and enforces per-effect budgets on total particles, estimated vertices and distinct
 * materials, so a definition exists only once every check has passed.
 */
package net.quavivel.client.vfx;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.GsonHelper;
import net.minecraft.world.phys.Vec3;

/** Validated data schema for one NYDO VFX JSON. */
public final class NydoVfxDefinition {
    /**
     * parse accepts only this value, because the schema key uses it as default, minimum and
     * maximum alike, so any other number fails the range check.
     */
    public static final int SCHEMA_VERSION = 1;

    /**
     * Each enum's parse maps JSON text to a constant through enumValue, so names match
     * case-insensitively and an unknown name reports the given path.
     */
    public enum SpawnShape { POINT, SPHERE, RING, CONE, BOX, BOX_PERIMETER, LINE; static SpawnShape parse(String v, String p) { return enumValue(SpawnShape.class, v, p); } }
    public enum DirectionMode { FORWARD, BACKWARD, RADIAL, RANDOM, SHAPE, TARGET; static DirectionMode parse(String v, String p) { return enumValue(DirectionMode.class, v, p); } }
    public enum Geometry {
        BILLBOARD,
        DIRECTIONAL_BILLBOARD,
        CROSS,
        CUBE,
        RING,
        IMPACT_DOME,
        STREAK,
        TAPERED_STREAK,
        TRAIL,
        FLAME,
        FIRE_WISP,
        FIRE_VOLUME,
        FIRE_CLOUD;

        static Geometry parse(String v, String p) { return enumValue(Geometry.class, v, p); }
    }
    public enum CollisionMode { NONE, WORLD; static CollisionMode parse(String v, String p) { return enumValue(CollisionMode.class, v, p); } }
    public enum CollisionResponse { CLIP, IMPACT, BOUNCE, SURFACE_FLOW; static CollisionResponse parse(String v, String p) { return enumValue(CollisionResponse.class, v, p); } }
    public enum BlendMode { ALPHA, ADDITIVE; static BlendMode parse(String v, String p) { return enumValue(BlendMode.class, v, p); } }
    public enum ShaderMode { STANDARD, LIT, PROCEDURAL; static ShaderMode parse(String v, String p) { return enumValue(ShaderMode.class, v, p); } }
    public enum SourceAnchor {
        ORIGIN,
        CENTER,
        EYES,
        MAIN_HAND;

        static SourceAnchor parse(String v, String p) { return enumValue(SourceAnchor.class, v, p); }
    }
    public enum SourceDirection {
        MOTION,
        LOOK,
        BLADE;

        static SourceDirection parse(String v, String p) { return enumValue(SourceDirection.class, v, p); }
    }
    public enum SourceScaleMode {
        FIXED,
        ENTITY_WIDTH,
        ENTITY_BOUNDS;

        static SourceScaleMode parse(String v, String p) { return enumValue(SourceScaleMode.class, v, p); }
    }

    /**
     * Render state for one emitter's particles; equals and hashCode compare all five fields, so
     * the effect constructor can count distinct materials through a HashSet.
     */
    public static final class Material {
        public final ResourceLocation texture;
        public final BlendMode blend;
        public final ShaderMode shader;
        public final boolean depthWrite;
        public final boolean fullbright;

        private Material(ResourceLocation texture, BlendMode blend, ShaderMode shader, boolean depthWrite, boolean fullbright) {
            this.texture=texture; this.blend=blend; this.shader=shader; this.depthWrite=depthWrite; this.fullbright=fullbright;
        }

        /**
         * Every key is optional: texture defaults to the white square in this mod's namespace,
         * blend to alpha, shader to standard, fullbright to true and depth_write to false.
         */
        static Material parse(String path, JsonObject o) {
            rejectUnknown(o, path, Set.of("texture","blend","shader","depth_write","fullbright"));
            String raw = GsonHelper.m_13851_(o, "texture", "quavivel:textures/white_square.png");
            ResourceLocation texture;
            // A malformed location string throws a runtime exception, which is rewrapped so the
            // error carries the JSON path and the raw text.
            try { texture = new ResourceLocation(raw); }
            catch (RuntimeException e) { throw new JsonParseException(path + ".texture is not a ResourceLocation: " + raw, e); }
            // Only the namespace is checked, so any path under the minecraft namespace is refused
            // while every other namespace passes.
            if ("minecraft".equals(texture.m_135827_())) throw new JsonParseException(path + ".texture may not use vanilla Minecraft assets: " + texture);
            BlendMode blend = BlendMode.parse(GsonHelper.m_13851_(o,"blend","alpha"), path + ".blend");
            ShaderMode shader = ShaderMode.parse(GsonHelper.m_13851_(o,"shader","standard"), path + ".shader");
            boolean fullbright = bool(o, "fullbright", true);
            // Turning fullbright off needs a shader other than standard; for example fullbright
            // false with the default shader fails, while the same block with shader lit parses.
            if (!fullbright && shader == ShaderMode.STANDARD) {
                throw new JsonParseException(path + " non-fullbright materials require shader 'lit' or 'procedural'");
            }
            return new Material(texture, blend, shader, bool(o, "depth_write", false), fullbright);
        }

        @Override public boolean equals(Object other) {
            if (this == other) return true;
            if (!(other instanceof Material material)) return false;
            return depthWrite == material.depthWrite
                    && fullbright == material.fullbright && texture.equals(material.texture)
                    && blend == material.blend && shader == material.shader;
        }

        /**
         * Mixes the same five fields that equals compares, so equal materials share a hash and
         * collapse to one entry in the constructor's set.
         */
        @Override public int hashCode() {
            int result = texture.hashCode();
            result = 31 * result + blend.hashCode();
            result = 31 * result + shader.hashCode();
            result = 31 * result + Boolean.hashCode(depthWrite);
            result = 31 * result + Boolean.hashCode(fullbright);
            return result;
        }
    }

    /**
     * One particle source inside an effect; parse sets every field once after validation, and the
     * constructor derives estimatedVertexCost from the geometry settings.
     */
    public static final class Emitter {
        public final String name;
        public final int startTick, durationTicks, burst;
        public final float ratePerTick;
        public final int maxParticles;
        public final Geometry geometry;
        public final SpawnShape shape;
        public final DirectionMode directionMode;
        public final Vec3 offset, shapeScale;
        public final float radius, innerRadius, length, coneDegrees;
        public final float speedMin, speedMax, lifetimeMin, lifetimeMax, gravity, drag, turbulence;
        public final float rotationMin, rotationMax, spinMin, spinMax;
        public final NydoCurve size, alpha;
        public final float sizeVariation;
        public final int colorStart, colorEnd;
        public final float colorVariation;
        public final Material material;
        public final boolean followOrigin;
        public final CollisionMode collisionMode;
        public final CollisionResponse collisionResponse;
        public final float collisionPadding;
        public final float collisionDeformation, collisionProbeRadius, collisionRestitution, collisionSpread, collisionLift;
        public final int atlasColumns, atlasRows, frameCount;
        public final int ringSegments;
        public final float ringThickness, arcDegrees;
        public final float streakLength, fireCloudFrontScale;
        public final int trailPoints;
        public final float trailTaper;
        public final float trailMinDistance, trailBreakDistance;
        /**
         * Approximate vertices drawn for one particle of this emitter; the effect constructor
         * multiplies it by maxParticles to enforce the vertex budget.
         */
        public final int estimatedVertexCost;

        private Emitter(String name,int startTick,int durationTicks,int burst,float ratePerTick,int maxParticles,
                Geometry geometry,SpawnShape shape,DirectionMode directionMode,Vec3 offset,Vec3 shapeScale,float radius,float innerRadius,float length,float coneDegrees,
                float speedMin,float speedMax,float lifetimeMin,float lifetimeMax,float gravity,float drag,float turbulence,
                float rotationMin,float rotationMax,float spinMin,float spinMax,NydoCurve size,float sizeVariation,NydoCurve alpha,
                int colorStart,int colorEnd,float colorVariation,Material material,boolean followOrigin,
                CollisionMode collisionMode,CollisionResponse collisionResponse,float collisionPadding,
                float collisionDeformation,float collisionProbeRadius,float collisionRestitution,float collisionSpread,float collisionLift,
                int atlasColumns,int atlasRows,int frameCount,int ringSegments,float ringThickness,float arcDegrees,
                float streakLength,float fireCloudFrontScale,
                int trailPoints,float trailTaper,float trailMinDistance,float trailBreakDistance) {
            this.name=name; this.startTick=startTick; this.durationTicks=durationTicks; this.burst=burst; this.ratePerTick=ratePerTick;
            this.maxParticles=maxParticles; this.geometry=geometry; this.shape=shape; this.directionMode=directionMode; this.offset=offset;
            this.shapeScale=shapeScale;
            this.radius=radius; this.innerRadius=innerRadius; this.length=length; this.coneDegrees=coneDegrees;
            this.speedMin=speedMin; this.speedMax=speedMax; this.lifetimeMin=lifetimeMin; this.lifetimeMax=lifetimeMax;
            this.gravity=gravity; this.drag=drag; this.turbulence=turbulence; this.rotationMin=rotationMin; this.rotationMax=rotationMax;
            this.spinMin=spinMin; this.spinMax=spinMax; this.size=size; this.sizeVariation=sizeVariation; this.alpha=alpha;
            this.colorStart=colorStart; this.colorEnd=colorEnd; this.colorVariation=colorVariation; this.material=material;
            this.followOrigin=followOrigin; this.collisionMode=collisionMode; this.collisionResponse=collisionResponse;
            this.collisionPadding=collisionPadding; this.collisionDeformation=collisionDeformation; this.collisionProbeRadius=collisionProbeRadius;
            this.collisionRestitution=collisionRestitution; this.collisionSpread=collisionSpread; this.collisionLift=collisionLift;
            this.atlasColumns=atlasColumns; this.atlasRows=atlasRows; this.frameCount=frameCount; this.ringSegments=ringSegments;
            this.ringThickness=ringThickness; this.arcDegrees=arcDegrees; this.streakLength=streakLength; this.fireCloudFrontScale=fireCloudFrontScale;
            this.trailPoints=trailPoints; this.trailTaper=trailTaper; this.trailMinDistance=trailMinDistance; this.trailBreakDistance=trailBreakDistance;
            // Per-particle cost, counted as quads times four. With the default 20 segments a RING
            // costs 80, an IMPACT_DOME 20*max(3,5)*4 = 400 and a FIRE_CLOUD 20*24*4 = 1920, while
            // a TRAIL with the default 8 points costs 7*4 = 28.
            int vertexCost=switch(geometry){
                case BILLBOARD,DIRECTIONAL_BILLBOARD,STREAK,TAPERED_STREAK->4;
                case TRAIL->(trailPoints-1)*4;
                case CROSS->8;
                case CUBE->24;
                case RING->ringSegments*4;
                case IMPACT_DOME->ringSegments*Math.max(3,ringSegments/4)*4;
                case FLAME->ringSegments*16;
                case FIRE_WISP->ringSegments*8;
                case FIRE_VOLUME->ringSegments*8*4;
                case FIRE_CLOUD->ringSegments*(ringSegments+4)*4;
            };
            // Bounce and surface-flow responses add segments*12 more quads; at 20 segments that is
            // 960 extra vertices on top of the geometry cost.
            this.estimatedVertexCost=vertexCost+(collisionResponse==CollisionResponse.BOUNCE||collisionResponse==CollisionResponse.SURFACE_FLOW?ringSegments*12*4:0);
        }

        /**
         * Validates one emitter against the parent effect's duration in ticks. Absent sub-objects
         * such as shape, color, collision, atlas and geometry_settings become empty objects, so
         * each of their keys falls back to its default.
         */
        static Emitter parse(String path, JsonObject o, int effectDuration) {
            rejectUnknown(o,path,Set.of("name","start","duration","burst","rate","max_particles","geometry","shape","speed","lifetime",
                    "gravity","drag","turbulence","rotation","spin","size","size_variation","alpha","color","color_variation","material","collision","follow_origin","atlas","geometry_settings"));
            // The name must have 1..64 characters and may not be blank; the effect parser later
            // also requires names to be unique across emitters.
            String name = GsonHelper.m_13851_(o,"name","emitter"); if(name.isBlank()||name.length()>64) throw new JsonParseException(path+".name must contain 1..64 non-blank characters");
            // start and duration are each capped at the effect duration on their own; their sum is
            // checked a few lines below.
            int start = integer(o,"start",0,0,effectDuration); int duration=integer(o,"duration",0,0,effectDuration);
            int burst=integer(o,"burst",0,0,4096); float rate=number(o,"rate",0,0,1024);
            // An emitter must spawn something: a one-off burst, a continuous rate, or both.
            if(burst==0&&rate==0) throw new JsonParseException(path+" must define a positive burst or rate");
            // A rate needs a positive duration, but a burst-only emitter may keep duration 0.
            if(rate>0&&duration==0) throw new JsonParseException(path+".duration must be positive when rate is used");
            // Example: in a 20-tick effect, start 15 with duration 10 ends at 25 and fails, while
            // start 15 with duration 5 ends exactly at 20 and passes.
            if(duration>0&&start+duration>effectDuration) throw new JsonParseException(path+" exceeds the parent effect duration");
            int maxParticles=integer(o,"max_particles",2048,1,8192);
            Geometry geometry=Geometry.parse(GsonHelper.m_13851_(o,"geometry","billboard"),path+".geometry");
            JsonObject shapeObject=o.has("shape")?requireObject(o.get("shape"),path+".shape"):new JsonObject();
            rejectUnknown(shapeObject,path+".shape",Set.of("type","offset","scale","radius","inner_radius","length","angle","direction"));
            SpawnShape shape=SpawnShape.parse(GsonHelper.m_13851_(shapeObject,"type","point"),path+".shape.type");
            Vec3 offset=vector(shapeObject.get("offset"),path+".shape.offset",Vec3.f_82478_);
            // scale defaults to [1,1,1], and each axis must lie within 0.05..8.
            Vec3 shapeScale=positiveVector(shapeObject.get("scale"),path+".shape.scale",new Vec3(1,1,1),0.05,8.0);
            // radius is read before inner_radius because it is the upper bound of inner_radius, so
            // inner_radius can never exceed radius.
            float radius=number(shapeObject,"radius",0,0,128); float inner=number(shapeObject,"inner_radius",0,0,radius);
            float length=number(shapeObject,"length",0,0,256); float angle=number(shapeObject,"angle",20,0,180);
            DirectionMode direction=DirectionMode.parse(GsonHelper.m_13851_(shapeObject,"direction","forward"),path+".shape.direction");
            // range accepts one number or a [min,max] pair; lifetime defaults to 20 and must stay
            // within 1..600, and speed, rotation and spin default to 0.
            float[] speed=range(o.get("speed"),path+".speed",0,0,32); float[] life=range(o.get("lifetime"),path+".lifetime",20,1,600);
            float[] rotation=range(o.get("rotation"),path+".rotation",0,-3600,3600); float[] spin=range(o.get("spin"),path+".spin",0,-3600,3600);
            NydoCurve size=NydoCurve.parse(o.get("size"),path+".size",1,0,128); float sizeVariation=number(o,"size_variation",0,0,0.75f);
            NydoCurve alpha=NydoCurve.parse(o.get("alpha"),path+".alpha",1,0,1);
            JsonObject color=o.has("color")?requireObject(o.get("color"),path+".color"):new JsonObject();
            rejectUnknown(color,path+".color",Set.of("start","end"));
            // Both colors default to opaque white; a six-digit value gets a full alpha byte from
            // color.
            int c0=color(GsonHelper.m_13851_(color,"start","#FFFFFFFF"),path+".color.start");
            int c1=color(GsonHelper.m_13851_(color,"end","#FFFFFFFF"),path+".color.end");
            float colorVariation=number(o,"color_variation",0,0,0.45f);
            // A missing material block still goes through Material.parse as an empty object, so
            // every emitter ends up with a concrete material built from the defaults.
            JsonObject material=o.has("material")?requireObject(o.get("material"),path+".material"):new JsonObject();
            Material parsedMaterial=Material.parse(path+".material",material);
            JsonObject collisionObject=o.has("collision")?requireObject(o.get("collision"),path+".collision"):new JsonObject();
            rejectUnknown(collisionObject,path+".collision",Set.of("mode","response","padding","deformation","probe_radius","restitution","spread","lift"));
            // The defaults, mode none and response clip, pass all the collision rules below.
            CollisionMode collisionMode=CollisionMode.parse(GsonHelper.m_13851_(collisionObject,"mode","none"),path+".collision.mode");
            CollisionResponse collisionResponse=CollisionResponse.parse(GsonHelper.m_13851_(collisionObject,"response","clip"),path+".collision.response");
            float collisionPadding=number(collisionObject,"padding",0.08f,0,4);
            float collisionDeformation=number(collisionObject,"deformation",0,0,2);
            float probeRadius=number(collisionObject,"probe_radius",0,0,16);
            float restitution=number(collisionObject,"restitution",0.35f,0,1);
            float spread=number(collisionObject,"spread",1,0,4);
            float lift=number(collisionObject,"lift",0.28f,0,2);
            boolean followOrigin=bool(o,"follow_origin",false);
            // World collision is accepted only for the flame, fire volume and fire cloud
            // geometries, or for billboard, streak and tapered streak when the response is clip.
            // Directional billboard, cross, cube, ring, impact dome, trail and fire wisp cannot
            // collide.
            boolean directionalCollisionGeometry=geometry==Geometry.FLAME||geometry==Geometry.FIRE_VOLUME||geometry==Geometry.FIRE_CLOUD;
            boolean spriteClip=(geometry==Geometry.BILLBOARD||geometry==Geometry.STREAK||geometry==Geometry.TAPERED_STREAK)
                    &&collisionResponse==CollisionResponse.CLIP;
            if(collisionMode==CollisionMode.WORLD&&!(directionalCollisionGeometry||spriteClip))
                throw new JsonParseException(path+".collision.mode='world' requires a directional volume geometry or a billboard/streak with response 'clip'");
            // Impact, bounce and surface-flow need world collision, and the next check narrows
            // them to a point-shaped fire cloud that follows its origin. So an emitter using
            // bounce must set mode world, geometry fire_cloud, shape point and follow_origin true.
            if(collisionMode==CollisionMode.NONE&&(collisionResponse==CollisionResponse.IMPACT||collisionResponse==CollisionResponse.BOUNCE||collisionResponse==CollisionResponse.SURFACE_FLOW))
                throw new JsonParseException(path+".collision impact/bounce/surface_flow responses require collision.mode='world'");
            if((collisionResponse==CollisionResponse.IMPACT||collisionResponse==CollisionResponse.BOUNCE
                    ||collisionResponse==CollisionResponse.SURFACE_FLOW)
                    &&
                    !(geometry==Geometry.FIRE_CLOUD&&shape==SpawnShape.POINT&&followOrigin)) {
                throw new JsonParseException(path+".collision impact/bounce/surface_flow responses require a follow_origin point fire_cloud");
            }
            JsonObject atlas=o.has("atlas")?requireObject(o.get("atlas"),path+".atlas"):new JsonObject();
            rejectUnknown(atlas,path+".atlas",Set.of("columns","rows","frames"));
            // frames may not exceed the grid size; a 4 by 4 atlas allows 1..16 frames.
            int columns=integer(atlas,"columns",1,1,32); int rows=integer(atlas,"rows",1,1,32);
            int frames=integer(atlas,"frames",1,1,columns*rows);
            JsonObject geometrySettings=o.has("geometry_settings")?requireObject(o.get("geometry_settings"),path+".geometry_settings"):new JsonObject();
            rejectUnknown(geometrySettings,path+".geometry_settings",Set.of("segments","thickness","arc_degrees","length","front_scale","trail_points","trail_taper","trail_min_distance","trail_break_distance"));
            // Every geometry setting is range-checked even when the chosen geometry ignores it;
            // segments also feed the vertex cost of ring and fire geometries.
            int segments=integer(geometrySettings,"segments",20,3,64); float ringThickness=number(geometrySettings,"thickness",0.08f,0.005f,4);
            float arc=number(geometrySettings,"arc_degrees",360,1,360); float streakLength=number(geometrySettings,"length",1.5f,0.01f,64);
            float frontScale=number(geometrySettings,"front_scale",1,0.25f,4);
            int trailPoints=integer(geometrySettings,"trail_points",8,2,16);
            float trailTaper=number(geometrySettings,"trail_taper",1.25f,0,4);
            float trailMinDistance=number(geometrySettings,"trail_min_distance",0.08f,0.005f,8);
            float trailBreakDistance=number(geometrySettings,"trail_break_distance",6,0.05f,128);
            // Trail keys are tested by presence, not by value, so even a trail option set to its
            // default fails on a non-trail emitter.
            if(geometry!=Geometry.TRAIL&&(geometrySettings.has("trail_points")||geometrySettings.has("trail_taper")
                    ||geometrySettings.has("trail_min_distance")||geometrySettings.has("trail_break_distance")))
                throw new JsonParseException(path+".geometry_settings trail options require geometry='trail'");
            if(geometry!=Geometry.FIRE_CLOUD&&geometrySettings.has("front_scale"))
                throw new JsonParseException(path+".geometry_settings.front_scale requires geometry='fire_cloud'");
            // Only trails need this ordering; the defaults satisfy it, since 6 exceeds 0.08.
            if(geometry==Geometry.TRAIL&&trailBreakDistance<=trailMinDistance)
                throw new JsonParseException(path+".geometry_settings.trail_break_distance must exceed trail_min_distance");
            // gravity, drag and turbulence are read inline here: gravity within -10..10, drag
            // within 0..1 with default 0.98, and turbulence within 0..4.
            return new Emitter(name,start,duration,burst,rate,maxParticles,geometry,shape,direction,offset,shapeScale,radius,inner,length,angle,
                    speed[0],speed[1],life[0],life[1],number(o,"gravity",0,-10,10),number(o,"drag",0.98f,0,1),
                    number(o,"turbulence",0,0,4),rotation[0],rotation[1],spin[0],spin[1],size,sizeVariation,alpha,
                    c0,c1,colorVariation,parsedMaterial,followOrigin,collisionMode,collisionResponse,collisionPadding,collisionDeformation,probeRadius,
                    restitution,spread,lift,columns,rows,frames,segments,ringThickness,arc,
                    streakLength,frontScale,trailPoints,trailTaper,trailMinDistance,trailBreakDistance);
        }
    }

    public final ResourceLocation id;
    public final int durationTicks,priority;
    public final float maxDistance,boundsRadius;
    public final boolean followSource,stopWhenSourceMissing;
    public final SourceAnchor sourceAnchor;
    public final boolean preserveTriggerOffset;
    public final boolean followSourceDirection;
    public final SourceDirection sourceDirection;
    public final boolean hideInFirstPerson;
    public final SourceScaleMode sourceScaleMode;
    /**
     * True for any scale mode other than FIXED; it is derived in the constructor and not read from
     * JSON.
     */
    public final boolean inheritSourceScale;
    public final float sourceScaleBase;
    public final float sourceScalePower;
    public final float sourceScaleLimit;
    /**
     * Unmodifiable copy of the parsed emitters, in the order of the JSON array.
     */
    public final List<Emitter> emitters;
    /**
     * Sum of every emitter's maxParticles, at most 4096.
     */
    public final int declaredParticleCapacity;
    /**
     * Sum over emitters of maxParticles times estimatedVertexCost, at most 65536.
     */
    public final int declaredVertexCapacity;
    /**
     * Count of distinct materials under Material.equals, at most 12.
     */
    public final int materialCount;

    /**
     * Runs the per-effect budget checks after every emitter has parsed; a failure throws before
     * the object can be used.
     */
    private NydoVfxDefinition(ResourceLocation id,int duration,int priority,float maxDistance,float bounds,boolean followSource,
            boolean stopWhenSourceMissing,SourceAnchor sourceAnchor,
            boolean preserveTriggerOffset,boolean followSourceDirection,SourceDirection sourceDirection,
            boolean hideInFirstPerson,SourceScaleMode sourceScaleMode,
            float sourceScaleBase,float sourceScalePower,float sourceScaleLimit,List<Emitter> emitters){
        this.id=id; durationTicks=duration; this.priority=priority; this.maxDistance=maxDistance; this.boundsRadius=bounds;
        this.followSource=followSource; this.stopWhenSourceMissing=stopWhenSourceMissing; this.sourceAnchor=sourceAnchor;
        this.preserveTriggerOffset=preserveTriggerOffset; this.followSourceDirection=followSourceDirection;
        this.sourceDirection=sourceDirection; this.hideInFirstPerson=hideInFirstPerson;
        this.sourceScaleMode=sourceScaleMode; this.inheritSourceScale=sourceScaleMode!=SourceScaleMode.FIXED;
        this.sourceScaleBase=sourceScaleBase;
        this.sourceScalePower=sourceScalePower; this.sourceScaleLimit=sourceScaleLimit;
        this.emitters=List.copyOf(emitters);
        // Vertices are summed in a long because one emitter at 8192 particles with a 64-segment
        // bouncing fire cloud already costs 8192*20480 vertices, and 64 such emitters would
        // overflow an int. The sum is narrowed to int only after it passes the 65536 limit.
        int particles=0; long vertices=0; Set<Material> materials=new HashSet<>();
        for(Emitter e:emitters){particles+=e.maxParticles;vertices+=(long)e.maxParticles*e.estimatedVertexCost;materials.add(e.material);}
        // Example: three emitters left at the default 2048 particles declare 6144 and fail, while
        // two pass at exactly 4096. A fire cloud at 20 segments costs 1920 per particle, so it
        // needs max_particles of 34 or fewer (34*1920 = 65280) to fit within 65536 vertices.
        if(particles>4096) throw new JsonParseException(id+" declares "+particles+" particles; per-effect limit is 4096");
        if(vertices>65536) throw new JsonParseException(id+" declares "+vertices+" vertices; per-effect limit is 65536");
        if(materials.size()>12) throw new JsonParseException(id+" declares "+materials.size()+" materials; per-effect limit is 12");
        declaredParticleCapacity=particles; declaredVertexCapacity=(int)vertices; materialCount=materials.size();
    }

    /**
     * Validates the top-level keys and derives the source-tracking settings. It then parses
     * emitters in array order, passing the effect duration to each so their timing can be bounded.
     */
    public static NydoVfxDefinition parse(ResourceLocation id, JsonElement element) {
        JsonObject o=requireObject(element,id.toString());
        rejectUnknown(o,id.toString(),Set.of("schema","duration","priority","max_distance","bounds","follow_source","stop_when_source_missing",
                "source_anchor","preserve_trigger_offset","follow_source_direction","source_direction","hide_in_first_person",
                "inherit_source_scale","source_scale_mode","source_scale_base","source_scale_power","source_scale_limit","emitters"));
        int schema=integer(o,"schema",SCHEMA_VERSION,SCHEMA_VERSION,SCHEMA_VERSION);
        if(schema!=SCHEMA_VERSION) throw new JsonParseException(id+" uses unsupported NYDO VFX schema "+schema);
        // duration is 1..1200 ticks and priority 0..3; max_distance must lie within 4..256 and
        // bounds within 0.1..128.
        int duration=integer(o,"duration",20,1,1200); int priority=integer(o,"priority",1,0,3);
        float maxDistance=number(o,"max_distance",96,4,256); float bounds=number(o,"bounds",8,0.1f,128);
        boolean followSource=bool(o,"follow_source",false); boolean stopWhenSourceMissing=bool(o,"stop_when_source_missing",false);
        SourceAnchor sourceAnchor=SourceAnchor.parse(GsonHelper.m_13851_(o,"source_anchor","origin"),id+".source_anchor");
        boolean preserveTriggerOffset=bool(o,"preserve_trigger_offset",true);
        boolean followSourceDirection=bool(o,"follow_source_direction",false);
        // source_direction is always parsed and defaults to motion, but writing it out is allowed
        // only when follow_source_direction is true.
        SourceDirection sourceDirection=SourceDirection.parse(GsonHelper.m_13851_(o,"source_direction","motion"),id+".source_direction");
        if(!followSourceDirection&&o.has("source_direction")) throw new JsonParseException(id+".source_direction requires follow_source_direction=true");
        boolean hideInFirstPerson=bool(o,"hide_in_first_person",false);
        // inherit_source_scale is the older boolean form; when source_scale_mode is absent, true
        // maps to ENTITY_WIDTH and false to FIXED.
        boolean legacyInheritScale=bool(o,"inherit_source_scale",false);
        SourceScaleMode sourceScaleMode=o.has("source_scale_mode")
                ?SourceScaleMode.parse(GsonHelper.m_13906_(o,"source_scale_mode"),id+".source_scale_mode")
                :legacyInheritScale?SourceScaleMode.ENTITY_WIDTH:SourceScaleMode.FIXED;
        // When both keys appear they must agree: inherit true with mode fixed fails, and inherit
        // false with entity_bounds fails. Inherit true with entity_bounds passes, because any
        // non-fixed mode counts as inheriting.
        if(o.has("source_scale_mode")&&o.has("inherit_source_scale")&&legacyInheritScale!=(sourceScaleMode!=SourceScaleMode.FIXED))
            throw new JsonParseException(id+" has conflicting inherit_source_scale and source_scale_mode values");
        float sourceScaleBase=number(o,"source_scale_base",1,0.01f,128);
        float sourceScalePower=number(o,"source_scale_power",1,0.1f,2);
        float sourceScaleLimit=number(o,"source_scale_limit",16,0.25f,32);
        // Every tracking option needs follow_source. preserve_trigger_offset defaults to true, so
        // only setting it to false trips this rule, and for scaling only a non-fixed mode does.
        if(!followSource&&(stopWhenSourceMissing||!preserveTriggerOffset||followSourceDirection||sourceScaleMode!=SourceScaleMode.FIXED))
            throw new JsonParseException(id+" source tracking options require follow_source=true");
        JsonArray emitters=GsonHelper.m_13933_(o,"emitters");
        // Between 1 and 64 emitters are allowed; an empty array fails here before any emitter is
        // parsed.
        if(emitters.size()==0||emitters.size()>64) throw new JsonParseException(id+".emitters must contain 1..64 emitters");
        List<Emitter> parsed=new ArrayList<>(emitters.size()); Set<String> names=new HashSet<>();
        for(int i=0;i<emitters.size();i++){
            // Each element gets an indexed path such as id.emitters[2], so an error points at the
            // exact entry.
            Emitter e=Emitter.parse(id+".emitters["+i+"]",requireObject(emitters.get(i),id+".emitters["+i+"]"),duration);
            // Set.add returns false for a repeated name, so the whole effect fails at the second
            // emitter that reuses it.
            if(!names.add(e.name)) throw new JsonParseException(id+" contains duplicate emitter name '"+e.name+"'");
            parsed.add(e);
        }
        return new NydoVfxDefinition(id,duration,priority,maxDistance,bounds,followSource,stopWhenSourceMissing,
                sourceAnchor,preserveTriggerOffset,followSourceDirection,sourceDirection,
                hideInFirstPerson,sourceScaleMode,sourceScaleBase,sourceScalePower,sourceScaleLimit,parsed);
    }

    /**
     * Null covers a missing element, so an absent value passed here fails instead of falling back
     * to a default.
     */
    private static JsonObject requireObject(JsonElement e,String path){ if(e==null||!e.isJsonObject()) throw new JsonParseException(path+" must be a JSON object"); return e.getAsJsonObject(); }
    /**
     * Any key outside the allowed set is an error, so a misspelled option fails instead of being
     * quietly ignored.
     */
    private static void rejectUnknown(JsonObject o,String path,Set<String> allowed){ for(String key:o.keySet()) if(!allowed.contains(key)) throw new JsonParseException(path+" contains unknown key '"+key+"'"); }
    /**
     * An absent key yields the default, which is still checked against the range like a supplied
     * value.
     */
    private static int integer(JsonObject o,String k,int d,int min,int max){ int v=GsonHelper.m_13824_(o,k,d); if(v<min||v>max) throw new JsonParseException(k+" must be inside ["+min+","+max+"]"); return v; }
    /**
     * The isFinite check matters because every comparison with NaN is false, so NaN would
     * otherwise pass both bounds.
     */
    private static float number(JsonObject o,String k,float d,float min,float max){ float v=GsonHelper.m_13820_(o,k,d); if(!Float.isFinite(v)||v<min||v>max) throw new JsonParseException(k+" must be finite and inside ["+min+","+max+"]"); return v; }
    private static boolean bool(JsonObject o,String k,boolean d){ return GsonHelper.m_13855_(o,k,d); }
    /**
     * A missing or JSON null element yields the default; otherwise exactly three finite numbers
     * are required.
     */
    private static Vec3 vector(JsonElement e,String p,Vec3 d){ if(e==null||e.isJsonNull()) return d; if(!e.isJsonArray()||e.getAsJsonArray().size()!=3) throw new JsonParseException(p+" must be [x,y,z]"); JsonArray a=e.getAsJsonArray(); double x=a.get(0).getAsDouble(),y=a.get(1).getAsDouble(),z=a.get(2).getAsDouble(); if(!Double.isFinite(x)||!Double.isFinite(y)||!Double.isFinite(z)) throw new JsonParseException(p+" values must be finite"); return new Vec3(x,y,z); }
    /**
     * Each axis is checked on its own; with shape scale bounds of 0.05..8, [1,0,1] fails on y.
     */
    private static Vec3 positiveVector(JsonElement e,String p,Vec3 d,double min,double max){ Vec3 v=vector(e,p,d); if(v.f_82479_<min||v.f_82479_>max||v.f_82480_<min||v.f_82480_>max||v.f_82481_<min||v.f_82481_>max) throw new JsonParseException(p+" values must be inside ["+min+","+max+"]"); return v; }
    /**
     * A single number v becomes [v,v], and a pair must be ordered, so [3,1] fails while [1,3]
     * passes. Any other form, such as a three-element array, is rejected.
     */
    private static float[] range(JsonElement e,String p,float d,float min,float max){ if(e==null||e.isJsonNull()) return new float[]{d,d}; if(e.isJsonPrimitive()&&e.getAsJsonPrimitive().isNumber()){ float v=e.getAsFloat(); checkRange(v,min,max,p); return new float[]{v,v}; } if(e.isJsonArray()&&e.getAsJsonArray().size()==2){ JsonArray a=e.getAsJsonArray(); float lo=a.get(0).getAsFloat(), hi=a.get(1).getAsFloat(); checkRange(lo,min,max,p+"[0]"); checkRange(hi,min,max,p+"[1]"); if(lo>hi) throw new JsonParseException(p+" minimum exceeds maximum"); return new float[]{lo,hi}; } throw new JsonParseException(p+" must be a number or [min,max]"); }
    private static void checkRange(float v,float min,float max,String p){ if(!Float.isFinite(v)||v<min||v>max) throw new JsonParseException(p+" must be finite and inside ["+min+","+max+"]"); }
    /**
     * Strips an optional leading # and parses hex, forcing alpha to 0xFF for six digits: #FF8800
     * becomes 0xFFFF8800, while #80FF8800 keeps alpha 0x80. Lengths other than 6 or 8 throw
     * NumberFormatException so they share the same error message. The long is cast to int, so
     * opaque white comes out as -1.
     */
    private static int color(String text,String path){ String s=text.startsWith("#")?text.substring(1):text; long v; try{ v=Long.parseUnsignedLong(s,16); if(s.length()==6) v|=0xff000000L; if(s.length()!=6&&s.length()!=8) throw new NumberFormatException(); }catch(NumberFormatException e){ throw new JsonParseException(path+" must be #RRGGBB or #AARRGGBB"); } return (int)v; }
    /**
     * Uppercasing with Locale.ROOT makes matching independent of the default locale, in which a
     * letter such as i could otherwise change its uppercase form.
     */
    private static <E extends Enum<E>> E enumValue(Class<E> type,String value,String path){ try{return Enum.valueOf(type,value.toUpperCase(Locale.ROOT));}catch(IllegalArgumentException e){throw new JsonParseException(path+" has unknown value '"+value+"'");} }
}
