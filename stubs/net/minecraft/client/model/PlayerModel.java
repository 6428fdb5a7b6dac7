// Stand-in for Minecraft's PlayerModel: the humanoid model players are drawn with, wide or slim armed.
package net.minecraft.client.model;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.builders.CubeDeformation;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.world.entity.LivingEntity;

public class PlayerModel<T extends LivingEntity> extends HumanoidModel<T> {
    public PlayerModel(ModelPart root, boolean slim) {
        super(root);
    }

    /** createMesh: the humanoid parts (the stand-in draws no cubes, so slim arms need no own parts) */
    public static MeshDefinition m_170825_(CubeDeformation deformation, boolean slim) {
        // Unlike the game, there are no sleeve, jacket or pants parts, and no slim arms.
        return HumanoidModel.m_170681_(deformation, 0.0F);
    }
}
