// Stand-in for Minecraft's BlockRenderDispatcher (not served by any registry): the game's block renderer.
package net.minecraft.client.renderer.block;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Nothing is rendered: each block drawn in a frame is kept until the host starts the next one, so it
 * can list what would be drawn. The placement and tint are taken directly, in place of a pose stack
 * and buffers.
 */
public class BlockRenderDispatcher {
    private final List<Drawn> drawn = new ArrayList<>();

    /** One block drawn: scaled about its centre, tinted with the ARGB colour. */
    public record Drawn(BlockState state, BlockPos pos, float scale, int argb, boolean throughWalls) {
        @Override
        public String toString() {
            return String.format("block %s at (%d,%d,%d) scale %s colour #%08X%s", state, pos.getX(), pos.getY(),
                    pos.getZ(), scale, argb, throughWalls ? " through walls" : "");
        }
    }

    public synchronized void renderSingleBlock(BlockState state, BlockPos pos, float scale, int argb,
            boolean throughWalls) {
        drawn.add(new Drawn(state, pos, scale, argb, throughWalls));
    }

    /** Host: a new frame begins; the last frame's blocks are gone. */
    public synchronized void startFrame() {
        drawn.clear();
    }

    /** Host: the blocks drawn since the frame began, in order. */
    public synchronized List<Drawn> drawn() {
        return List.copyOf(drawn);
    }
}
