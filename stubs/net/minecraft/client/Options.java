// Stand-in for Minecraft's Options: the client settings the code reads (particles, camera view).
package net.minecraft.client;

public class Options {
    /** keyUse (right mouse button) and keyAttack (left mouse button) */
    public final KeyMapping f_92095_ = new KeyMapping("key.use", com.mojang.blaze3d.platform.InputConstants.Type.MOUSE, 1, "key.categories.gameplay");
    public final KeyMapping f_92096_ = new KeyMapping("key.attack", com.mojang.blaze3d.platform.InputConstants.Type.MOUSE, 0, "key.categories.gameplay");
    /** keyUp, keyLeft, keyDown, keyRight (W A S D), keySprint (left Ctrl), keyShift (left Shift) */
    public final KeyMapping f_92085_ = new KeyMapping("key.forward", com.mojang.blaze3d.platform.InputConstants.Type.KEYSYM, 87, "key.categories.movement");
    public final KeyMapping f_92086_ = new KeyMapping("key.left", com.mojang.blaze3d.platform.InputConstants.Type.KEYSYM, 65, "key.categories.movement");
    public final KeyMapping f_92087_ = new KeyMapping("key.back", com.mojang.blaze3d.platform.InputConstants.Type.KEYSYM, 83, "key.categories.movement");
    public final KeyMapping f_92088_ = new KeyMapping("key.right", com.mojang.blaze3d.platform.InputConstants.Type.KEYSYM, 68, "key.categories.movement");
    public final KeyMapping f_92091_ = new KeyMapping("key.sprint", com.mojang.blaze3d.platform.InputConstants.Type.KEYSYM, 341, "key.categories.movement");
    public final KeyMapping f_92090_ = new KeyMapping("key.sneak", com.mojang.blaze3d.platform.InputConstants.Type.KEYSYM, 340, "key.categories.movement");
    /** keyMappings: every mapping shown in the controls screen */
    public KeyMapping[] f_92059_ = {f_92085_, f_92086_, f_92087_, f_92088_, f_92091_, f_92090_, f_92096_, f_92095_};
    /** hideGui (F1) */
    public boolean f_92062_;
    private final OptionInstance<ParticleStatus> particles = new OptionInstance<>(ParticleStatus.ALL);
    private CameraType cameraType = CameraType.FIRST_PERSON;

    /** particles */
    public OptionInstance<ParticleStatus> m_231929_() {
        return particles;
    }

    /** getCameraType */
    public CameraType m_92176_() {
        return cameraType;
    }

    /** setCameraType */
    public void m_92157_(CameraType type) {
        this.cameraType = type;
    }

    /** Forge's RegisterKeyMappingsEvent adds mod mappings here. */
    public void addKeyMapping(KeyMapping mapping) {
        KeyMapping[] grown = java.util.Arrays.copyOf(f_92059_, f_92059_.length + 1);
        grown[f_92059_.length] = mapping;
        f_92059_ = grown;
    }
}
