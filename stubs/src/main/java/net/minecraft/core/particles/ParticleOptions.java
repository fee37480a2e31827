// Stand-in for Minecraft 1.21.1's net.minecraft.core.particles.ParticleOptions: a particle to send.
package net.minecraft.core.particles;

/**
 * Has no getType(), unlike the game's.
 */
public interface ParticleOptions {
}
