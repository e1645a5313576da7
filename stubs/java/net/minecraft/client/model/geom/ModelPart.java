/*
 * Stand-in for Minecraft's ModelPart: holds a part's pose, stores and loads it, and applies it to a
 * PoseStack (offsets in pixels, 16 to a block).
 */
package net.minecraft.client.model.geom;

import com.mojang.blaze3d.vertex.PoseStack;

public class ModelPart {
    public float x, y, z;
    public float xRot, yRot, zRot;
    public float xScale = 1, yScale = 1, zScale = 1;

    public PartPose storePose() {
        return new PartPose(x, y, z, xRot, yRot, zRot, xScale, yScale, zScale);
    }

    public void loadPose(PartPose p) {
        x = p.x();
        y = p.y();
        z = p.z();
        xRot = p.xRot();
        yRot = p.yRot();
        zRot = p.zRot();
        xScale = p.xScale();
        yScale = p.yScale();
        zScale = p.zScale();
    }

    public void translateAndRotate(PoseStack pose) {
        pose.last().translate(x / 16f, y / 16f, z / 16f).rotateZYX(zRot, yRot, xRot).scale(xScale, yScale, zScale);
    }
}
