/*
 * Stand-in for the start Fabric Loader, Forge FML and NeoForge FML give this mod: each reads its
 * own descriptor, creates the mod's entry class as that loader does and, on the client, posts
 * client setup and runs the work enqueued during it. main then hands over to the game's part,
 * Example. Mixin already runs: StandinClassLoader applied the mod's mixin config at its start.
 */
package standin.host;

import com.google.gson.JsonElement;

import java.io.File;
import java.lang.annotation.Annotation;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.stream.Stream;

import net.fabricmc.api.ClientModInitializer;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.fml.loading.FMLEnvironment;
import net.neoforged.bus.api.BusBuilder;

import org.objectweb.asm.AnnotationVisitor;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.Type;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import standin.launch.Descriptors;
import standin.launch.Settings;

public final class Launcher {
    private static final Logger LOG = LoggerFactory.getLogger("standin");

    private Launcher() {
    }

    public static void main(String[] args) throws Exception {
        start(args[0]);
        if (Settings.client()) {
            Example.run();
        } else {
            LOG.info("[standin] dedicated server: no screen and no player to render");
        }
    }

    /** Starts the mod as the named loader does. */
    public static void start(String loader) throws Exception {
        String descriptor = Descriptors.file(loader);
        boolean client = Settings.client();
        LOG.info("[standin] {} starts the mod from {} on the {}", loader, descriptor, client ? "client" : "dedicated server");
        switch (loader) {
            case "fabric" -> {
                // Fabric Loader runs client entrypoints on the client only.
                if (!client) return;
                for (JsonElement e : Descriptors.json(descriptor).getAsJsonObject("entrypoints").getAsJsonArray("client")) {
                    ((ClientModInitializer) Class.forName(e.getAsString(), true, Launcher.class.getClassLoader())
                            .getDeclaredConstructor().newInstance()).onInitializeClient();
                }
            }
            case "forge" -> {
                FMLEnvironment.dist = client ? net.minecraftforge.api.distmarker.Dist.CLIENT
                        : net.minecraftforge.api.distmarker.Dist.DEDICATED_SERVER;
                Class<?> entry = modClass(descriptor, net.minecraftforge.fml.common.Mod.class,
                        net.minecraftforge.fml.common.Mod::value);
                FMLJavaModLoadingContext context = new FMLJavaModLoadingContext(new IEventBus());
                entry.getConstructor(FMLJavaModLoadingContext.class).newInstance(context);
                if (client) setup(work -> context.getModEventBus().post(
                        new net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent(work)));
            }
            default -> {
                Class<?> entry = modClass(descriptor, net.neoforged.fml.common.Mod.class, net.neoforged.fml.common.Mod::value);
                // NeoForge creates a mod class only on the sides its @Mod names.
                net.neoforged.api.distmarker.Dist dist = client ? net.neoforged.api.distmarker.Dist.CLIENT
                        : net.neoforged.api.distmarker.Dist.DEDICATED_SERVER;
                if (!List.of(entry.getAnnotation(net.neoforged.fml.common.Mod.class).dist()).contains(dist)) return;
                net.neoforged.bus.api.IEventBus bus = BusBuilder.builder().build();
                entry.getConstructor(net.neoforged.bus.api.IEventBus.class).newInstance(bus);
                if (client) setup(work -> bus.post(new net.neoforged.fml.event.lifecycle.FMLClientSetupEvent(work)));
            }
        }
    }

    /** Posts client setup with a queue for its work, then runs that work, as the main thread does. */
    private static void setup(Consumer<Consumer<Runnable>> post) {
        List<Runnable> work = new ArrayList<>();
        post.accept(work::add);
        work.forEach(Runnable::run);
    }

    /** The class beside the descriptor whose @Mod names the descriptor's mod id, found without loading the others. */
    private static <A extends Annotation> Class<?> modClass(String descriptor, Class<A> mod, Function<A, String> id)
            throws Exception {
        String modId = Descriptors.toml(descriptor, "modId").get(0);
        Path root = Path.of(Launcher.class.getClassLoader().getResource(descriptor).toURI()).getParent().getParent();
        String marker = Type.getDescriptor(mod);
        try (Stream<Path> files = Files.walk(root)) {
            for (Path f : (Iterable<Path>) files.filter(p -> p.toString().endsWith(".class"))::iterator) {
                boolean[] marked = {false};
                new ClassReader(Files.readAllBytes(f)).accept(new ClassVisitor(Opcodes.ASM9) {
                    @Override
                    public AnnotationVisitor visitAnnotation(String desc, boolean visible) {
                        marked[0] |= desc.equals(marker);
                        return null;
                    }
                }, ClassReader.SKIP_CODE);
                if (!marked[0]) continue;
                String name = root.relativize(f).toString().replace(File.separatorChar, '.').replaceAll("\\.class$", "");
                Class<?> c = Class.forName(name, false, Launcher.class.getClassLoader());
                if (id.apply(c.getAnnotation(mod)).equals(modId)) return c;
            }
        }
        throw new IllegalStateException("no @" + mod.getName() + "(\"" + modId + "\") class beside " + descriptor);
    }
}
