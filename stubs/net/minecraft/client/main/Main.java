// Stand-in for the game's client main (not served by any registry): plays the host's part, loading the mod the
// way NeoForge does and driving it at 20 ticks a second from lines typed on standard input.
package net.minecraft.client.main;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import com.google.common.collect.ImmutableMultimap;
import com.mojang.authlib.GameProfile;
import com.mojang.authlib.properties.Property;
import com.mojang.authlib.properties.PropertyMap;

import journeymap.api.v2.client.StandInClientAPI;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.client.multiplayer.ServerData;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.block.BlockRenderDispatcher;
import net.minecraft.gizmos.GizmoProperties;
import net.minecraft.gizmos.Gizmos;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.ComponentSerialization;
import net.minecraft.world.level.Level;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.ModList;
import net.neoforged.neoforge.client.event.ClientChatReceivedEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.GameShuttingDownEvent;
import ua.prinetro.CoreProtectGui;
import ua.prinetro.JourneyMapPlugin;
import ua.prinetro.ModMenuIntegration;

/** One game thread: each tick runs the queued tasks, posts the client tick, then the typed lines. */
public final class Main {
    private static final long TICK_MILLIS = 50;
    private static final String END = "\u0000end";

    private final Minecraft minecraft;
    private final ModContainer container = new ModContainer(CoreProtectGui.MOD_ID);
    private final ClientPacketListener connection = new ClientPacketListener();
    private long tick;
    private long waitUntil;
    private int mouseX;
    private int mouseY;

    /** The game in {@code gameDirectory}, the mod loaded and its keys registered, the player on a server. */
    public Main(File gameDirectory) {
        minecraft = new Minecraft(gameDirectory);
        IEventBus modBus = BusBuilder.builder().build();
        new CoreProtectGui(modBus, container);
        modBus.post(new RegisterKeyMappingsEvent());
        LocalPlayer player = new LocalPlayer(new GameProfile(UUID.nameUUIDFromBytes("Player".getBytes()), "Player"));
        player.setPos(0.5, 64, 0.5);
        minecraft.player = player;
        minecraft.level = new ClientLevel(Level.OVERWORLD);
        minecraft.gameMode = new MultiPlayerGameMode();
        minecraft.setConnection(connection);
        minecraft.setCurrentServer(new ServerData("Server", "localhost"));
        tab(List.of("Player"));
    }

    public static void main(String[] args) throws InterruptedException {
        File gameDirectory = new File(args.length > 0 ? args[0] : "run");
        gameDirectory.mkdirs();
        BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
                for (String line; (line = in.readLine()) != null; ) {
                    lines.add(line);
                }
            } catch (Exception e) {
                System.err.println("input: " + e);
            }
            lines.add(END);
        }, "input");
        reader.setDaemon(true);
        reader.start();
        new Main(gameDirectory).run(lines);
        System.exit(0);
    }

    /** One game tick: the queued tasks, the client tick event, then one frame of the level. */
    public void tick() {
        tick++;
        Gizmos.startTick();
        minecraft.runTasks();
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
        minecraft.getBlockRenderer().startFrame();
        NeoForge.EVENT_BUS.post(new RenderLevelStageEvent.AfterTranslucentBlocks());
    }

    private void run(BlockingQueue<String> lines) throws InterruptedException {
        long next = System.currentTimeMillis();
        while (true) {
            tick();
            while (tick >= waitUntil && !lines.isEmpty()) {
                String line = lines.poll();
                if (END.equals(line)) {
                    NeoForge.EVENT_BUS.post(new GameShuttingDownEvent());
                    System.out.flush();
                    return;
                }
                try {
                    handle(line.strip());
                } catch (RuntimeException e) {
                    System.out.println("error: " + line + ": " + e);
                    e.printStackTrace();
                }
            }
            System.out.flush();
            next += TICK_MILLIS;
            Thread.sleep(Math.max(0, next - System.currentTimeMillis()));
        }
    }

    /** Runs one typed line (see the README), as the game thread does between ticks. */
    public void handle(String line) {
        if (line.isEmpty() || line.startsWith("#")) {
            return;
        }
        String[] words = line.split("\\s+");
        String rest = line.substring(words[0].length()).strip();
        Screen screen = minecraft.gui.screen();
        switch (words[0]) {
            case "chat" -> {
                Component message = ComponentSerialization.fromJson(rest);
                if (!NeoForge.EVENT_BUS.post(new ClientChatReceivedEvent.System(message, false)).isCanceled()) {
                    minecraft.gui.hud.getChat().addMessage(message);
                }
            }
            case "key" -> {
                KeyMapping key = KeyMapping.byName(rest);
                if (key == null) {
                    System.out.println("no key " + rest);
                } else {
                    key.click();
                }
            }
            case "click", "release" -> {
                mouseX = Integer.parseInt(words[1]);
                mouseY = Integer.parseInt(words[2]);
                MouseButtonEvent event = new MouseButtonEvent(mouseX, mouseY, number(words, 3, 1), number(words, 4, 0));
                if (screen != null) {
                    if (words[0].equals("click")) {
                        screen.mouseClicked(event, false);
                    } else {
                        screen.mouseReleased(event);
                    }
                }
            }
            case "drag" -> {
                mouseX = Integer.parseInt(words[1]);
                mouseY = Integer.parseInt(words[2]);
                if (screen != null) {
                    screen.mouseDragged(new MouseButtonEvent(mouseX, mouseY, 1, 0),
                            Double.parseDouble(words[3]), Double.parseDouble(words[4]));
                }
            }
            case "scroll" -> {
                mouseX = Integer.parseInt(words[1]);
                mouseY = Integer.parseInt(words[2]);
                if (screen != null) {
                    screen.mouseScrolled(mouseX, mouseY, 0, Double.parseDouble(words[3]));
                }
            }
            case "type" -> {
                if (screen != null) {
                    rest.codePoints().forEach(c -> minecraft.gui.screen().charTyped(new CharacterEvent(c, 0)));
                }
            }
            case "press" -> {
                if (screen != null) {
                    screen.keyPressed(new KeyEvent(Integer.parseInt(words[1]), 0, number(words, 2, 0)));
                }
            }
            case "screen" -> printFrame();
            case "shot" -> {
                GuiGraphicsExtractor frame = minecraft.gui.frame(mouseX, mouseY);
                if (frame == null) {
                    System.out.println("screen: none");
                } else {
                    try {
                        frame.writePng(Path.of(rest));
                        System.out.println("shot: " + rest);
                    } catch (java.io.IOException e) {
                        System.out.println("shot failed: " + e);
                    }
                }
            }
            case "world" -> {
                List<GizmoProperties> boxes = Gizmos.drawn();
                System.out.println("world: " + boxes.size() + " boxes");
                boxes.forEach(box -> System.out.println("  " + box));
                List<BlockRenderDispatcher.Drawn> blocks = minecraft.getBlockRenderer().drawn();
                System.out.println("world: " + blocks.size() + " blocks");
                blocks.forEach(block -> System.out.println("  " + block));
            }
            case "wait" -> waitUntil = tick + Math.round(Double.parseDouble(rest) * 1000 / TICK_MILLIS);
            case "mods" -> minecraft.gui.setScreen(container.getCustomExtension(IConfigScreenFactory.class)
                    .orElseThrow().createScreen(container, screen));
            case "modmenu" -> minecraft.gui.setScreen(new ModMenuIntegration().getModConfigScreenFactory().create(screen));
            case "journeymap" -> {
                ModList.get().markLoaded("journeymap");
                new JourneyMapPlugin().initialize(new StandInClientAPI());
            }
            case "server" -> minecraft.setCurrentServer(rest.equals("none") ? null : new ServerData("Server", rest));
            case "player" -> {
                minecraft.player.setPos(Double.parseDouble(words[1]), Double.parseDouble(words[2]),
                        Double.parseDouble(words[3]));
                if (words.length > 4) {
                    minecraft.player.setCreative(words[4].equals("creative"));
                }
            }
            case "tab" -> tab(List.of(words).subList(1, words.length));
            default -> System.out.println("unknown: " + line);
        }
    }

    private static int number(String[] words, int index, int fallback) {
        return words.length > index ? Integer.parseInt(words[index]) : fallback;
    }

    /** As a server sends it, each player with a "textures" property, here made from the name. */
    private void tab(List<String> names) {
        List<PlayerInfo> players = new ArrayList<>();
        for (String name : names) {
            String textures = Base64.getEncoder().encodeToString(
                    ("{\"profileName\":\"" + name + "\"}").getBytes(StandardCharsets.UTF_8));
            players.add(new PlayerInfo(new GameProfile(UUID.nameUUIDFromBytes(name.getBytes()), name,
                    new PropertyMap(ImmutableMultimap.of("textures", new Property("textures", textures))))));
        }
        connection.setPlayers(players);
    }

    /** The open screen's widgets, then the texts its frame drew. */
    private void printFrame() {
        Screen screen = minecraft.gui.screen();
        GuiGraphicsExtractor frame = minecraft.gui.frame(mouseX, mouseY);
        if (screen == null || frame == null) {
            System.out.println("screen: none");
            return;
        }
        System.out.println("screen: " + screen.getClass().getSimpleName() + " \"" + screen.getTitle().getString() + "\"");
        for (AbstractWidget widget : screen.renderables()) {
            System.out.printf("  widget %s [%d,%d %dx%d] \"%s\"%s%s%n", widget.getClass().getSimpleName(),
                    widget.getX(), widget.getY(), widget.getWidth(), widget.getHeight(),
                    widget.getMessage().getString(), widget.active ? "" : " inactive", widget.visible ? "" : " hidden");
        }
        frame.texts().forEach(text -> System.out.println("  " + text));
    }
}
