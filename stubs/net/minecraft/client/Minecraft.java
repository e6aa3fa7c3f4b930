// Stand-in for the Minecraft client (not served by any registry): the game state the mod reads, set up and driven by the host.
package net.minecraft.client;

import java.io.File;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.client.multiplayer.ServerData;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.block.BlockRenderDispatcher;
import net.minecraft.client.resources.SkinManager;

/** The last one constructed is {@link #getInstance()}. No window: the GUI size lives on {@link #gui}. */
public final class Minecraft {
    private static volatile Minecraft instance;

    public final File gameDirectory;
    public Font font = new Font();
    public KeyboardHandler keyboardHandler = new KeyboardHandler();
    public Options options = new Options();
    public Gui gui;
    public ClientLevel level;
    public LocalPlayer player;
    public MultiPlayerGameMode gameMode;

    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    private final SkinManager skinManager = new SkinManager();
    private final BlockRenderDispatcher blockRenderer = new BlockRenderDispatcher();
    private final User user = new User("Player");
    private ClientPacketListener connection;
    private ServerData currentServer;

    public Minecraft(File gameDirectory) {
        this.gameDirectory = gameDirectory;
        this.gui = new Gui(this);
        instance = this;
    }

    public static Minecraft getInstance() {
        return instance;
    }

    /** Queues the task for the client thread: it runs at the next {@link #runTasks()}. */
    public void execute(Runnable task) {
        tasks.add(task);
    }

    /** Runs the queued tasks, those queued meanwhile included; the host calls it every tick. */
    public void runTasks() {
        for (Runnable task; (task = tasks.poll()) != null; ) {
            task.run();
        }
    }

    /** Null while not connected to a server. */
    public ClientPacketListener getConnection() {
        return connection;
    }

    public void setConnection(ClientPacketListener connection) {
        this.connection = connection;
    }

    /** Null in single player or when not connected. */
    public ServerData getCurrentServer() {
        return currentServer;
    }

    public void setCurrentServer(ServerData currentServer) {
        this.currentServer = currentServer;
    }

    public SkinManager getSkinManager() {
        return skinManager;
    }

    public BlockRenderDispatcher getBlockRenderer() {
        return blockRenderer;
    }

    public User getUser() {
        return user;
    }
}
