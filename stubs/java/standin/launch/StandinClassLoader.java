/*
 * Stand-in for the class loading part of a mod loader (Fabric Loader's Knot, FML's module layer):
 * defines the game's and the mod's classes itself, child first, and runs each class's bytes through
 * the real Mixin transformer. Mixin starts on the first class this loader defines, with the mixin
 * configs that the descriptor of the loader in -Dstandin.loader names, on the side that
 * -Dstandin.dist gives. Used as the JVM's system class loader by the tests and created by Main.
 */
package standin.launch;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;

import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;

public final class StandinClassLoader extends ClassLoader {
    /** Packages that stay with the parent: the JDK, Mixin and ASM, this launcher and the libraries. */
    private static final String[] PARENT_FIRST = {"java.", "javax.", "jdk.", "sun.", "com.sun.",
            "org.spongepowered.", "org.objectweb.asm.", "standin.launch.", "com.google.", "org.slf4j.",
            "net.neoforged.bus.", "net.jodah.", "org.apache.", "org.junit.", "org.opentest4j.", "org.apiguardian."};

    /** The one loader of this JVM, which the Mixin service reads and loads classes through. */
    static StandinClassLoader instance;

    private IMixinTransformer transformer;
    private boolean starting;

    public StandinClassLoader(ClassLoader parent) {
        super(parent);
        instance = this;
    }

    @Override
    protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
        for (String p : PARENT_FIRST) {
            if (name.startsWith(p)) return super.loadClass(name, resolve);
        }
        synchronized (getClassLoadingLock(name)) {
            Class<?> c = findLoadedClass(name);
            if (c != null) return c;
            byte[] bytes = bytes(name);
            if (bytes == null) return super.loadClass(name, resolve);
            if (transformer == null && !starting) startMixin();
            if (transformer != null) bytes = transformer.transformClassBytes(name, name, bytes);
            return defineClass(name, bytes, 0, bytes.length);
        }
    }

    /** The raw bytes of a class as the parent's class path holds them, or null. */
    byte[] bytes(String name) {
        try (InputStream in = getResourceAsStream(name.replace('.', '/') + ".class")) {
            return in == null ? null : in.readAllBytes();
        } catch (IOException e) {
            return null;
        }
    }

    private void startMixin() {
        starting = true;
        try {
            MixinBootstrap.init();
            MixinEnvironment.getDefaultEnvironment().setSide(Settings.client()
                    ? MixinEnvironment.Side.CLIENT : MixinEnvironment.Side.SERVER);
            for (String config : Descriptors.mixinConfigs(System.getProperty("standin.loader", "fabric"))) {
                Mixins.addConfiguration(config);
            }
            // Mixin stays in PREINIT after init and applies nothing until it is moved on.
            Method gotoPhase = MixinEnvironment.class.getDeclaredMethod("gotoPhase", MixinEnvironment.Phase.class);
            gotoPhase.setAccessible(true);
            gotoPhase.invoke(null, MixinEnvironment.Phase.INIT);
            gotoPhase.invoke(null, MixinEnvironment.Phase.DEFAULT);
            transformer = StandinMixinService.factory.createTransformer();
        } catch (ReflectiveOperationException | IOException e) {
            throw new IllegalStateException("Mixin could not start", e);
        } finally {
            starting = false;
        }
    }
}
