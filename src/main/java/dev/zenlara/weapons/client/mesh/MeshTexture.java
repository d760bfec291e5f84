/*
 * Reads the image from the resource manager when the texture loads, then uploads it on the render
 * thread, deferring the upload through a recorded render call when loading happens elsewhere. The
 * upload sets up four mip levels, fills them with generated mipmaps and, where the extension is
 * available, enables anisotropic filtering.
 */
package dev.zenlara.weapons.client.mesh;

import com.mojang.blaze3d.platform.NativeImage;
import com.mojang.blaze3d.platform.TextureUtil;
import com.mojang.blaze3d.systems.RenderSystem;

import java.io.IOException;
import java.io.InputStream;

import net.minecraft.client.renderer.texture.AbstractTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;

import org.lwjgl.opengl.EXTTextureFilterAnisotropic;
import org.lwjgl.opengl.GL;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GL30;

/**
 * A mipmapped texture for mesh materials, with up to 8x anisotropic filtering where the driver supports it.
 */
public final class MeshTexture extends AbstractTexture {

	/**
	 * Passed as the maximum mip level, so levels 0 through 3 exist; a 256x256 image gets mips down
	 * to 32x32.
	 */
	private static final int SMALLEST_COPY = 3; // highest mip level prepared for the texture

	private final ResourceLocation location;

	public MeshTexture(ResourceLocation location) {
		this.location = location;
	}

	@Override
	public void load(ResourceManager manager) throws IOException {
		NativeImage image;
		try (InputStream in = manager.open(location)) {
			image = NativeImage.read(in);
		}
		if (RenderSystem.isOnRenderThreadOrInit())
			upload(image);
		else RenderSystem.recordRenderCall(() -> upload(image)); // GL work must run on the render thread
	}

	private void upload(NativeImage image) {
		TextureUtil.prepareImage(getId(), SMALLEST_COPY, image.getWidth(), image.getHeight());
		image.upload(0, 0, 0, 0, 0, image.getWidth(), image.getHeight(), true, false, true, true);
		// Only level 0 was uploaded; this fills levels 1 to 3 from it on the texture bound by
		// prepareImage.
		GL30.glGenerateMipmap(GL11.GL_TEXTURE_2D);
		if (GL.getCapabilities().GL_EXT_texture_filter_anisotropic) {
			float most = GL11.glGetFloat(EXTTextureFilterAnisotropic.GL_MAX_TEXTURE_MAX_ANISOTROPY_EXT);
			// Caps anisotropy at 8 or the driver's maximum, whichever is lower: a driver maximum
			// of 16 gives 8, and 4 stays 4.
			GL11.glTexParameterf(GL11.GL_TEXTURE_2D, EXTTextureFilterAnisotropic.GL_TEXTURE_MAX_ANISOTROPY_EXT, Math.min(8, most));
		}
	}
}
