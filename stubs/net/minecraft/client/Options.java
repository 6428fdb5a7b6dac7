// Stand-in for Minecraft's Options: the client settings the code reads (particles, camera view).
package net.minecraft.client;

public class Options {
    private final OptionInstance<ParticleStatus> particles = new OptionInstance<>(ParticleStatus.ALL);
    private final CameraType cameraType = CameraType.FIRST_PERSON;

    /** particles */
    public OptionInstance<ParticleStatus> m_231929_() {
        return particles;
    }

    /** getCameraType */
    public CameraType m_92176_() {
        return cameraType;
    }
}
