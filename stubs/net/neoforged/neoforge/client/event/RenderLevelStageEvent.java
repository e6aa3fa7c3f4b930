// Stand-in for NeoForge's RenderLevelStageEvent (not served by any registry): posted by the host at the stages of drawing the level.
package net.neoforged.neoforge.client.event;

import net.neoforged.bus.api.Event;

/** Abstract, so listeners pick a stage; the bus refuses listeners on abstract classes. */
public abstract class RenderLevelStageEvent extends Event {
    protected RenderLevelStageEvent() {
    }

    /** Posted once a frame, after the level's translucent blocks are drawn. */
    public static class AfterTranslucentBlocks extends RenderLevelStageEvent {
        public AfterTranslucentBlocks() {
        }
    }
}
