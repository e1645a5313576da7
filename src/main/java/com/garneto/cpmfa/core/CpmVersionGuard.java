/*
 * Acts as the Mixin config plugin that decides once, in onLoad, whether the installed CPM is too
 * old, by parsing RedirectHolder's bytes from a class loader or else from Mixin's bytecode
 * provider. The decision is kept in the instance for shouldApplyMixin, which filters mixins by
 * simple name, and is also published as a system property that the static cpmTooOld reads, so
 * other code needs no reference to this plugin. Until onLoad has run, cpmTooOld reports false
 * unless the property is already set.
 */
package com.garneto.cpmfa.core;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Set;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.FieldVisitor;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.FieldNode;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.spongepowered.asm.mixin.extensibility.IMixinConfigPlugin;
import org.spongepowered.asm.mixin.extensibility.IMixinInfo;
import org.spongepowered.asm.service.MixinService;

/**
 * Decides whether the installed Customizable Player Models predates 0.6.26.
 *
 * <p>Detection reads the bytecode of {@code ModelRenderManager.RedirectHolder}
 * and looks for its {@code animState} field. If the class could be read and the
 * field is missing, CPM is too old: only the gui mixins are applied and the
 * decision is published as a system property. If the class cannot be read at
 * all, CPM is treated as new and all mixins apply as usual.
 */
public final class CpmVersionGuard implements IMixinConfigPlugin {

    /**
     * Binary name with '$' for the nested class; readResource turns the dots into slashes for the
     * resource path, while the bytecode provider receives it unchanged.
     */
    static final String HOLDER = "com.tom.cpm.shared.model.render.ModelRenderManager$RedirectHolder";
    /** The field whose absence marks a CPM older than 0.6.26. */
    static final String FIELD = "animState";

    /**
     * System property carrying the guard's decision ("true" while the installed
     * CPM predates 0.6.26) from {@link #onLoad} to the rest of the mod.
     */
    private static final String TOO_OLD = "cpmfacompat.internal.cpmTooOld";

    /** Mixins that still apply on a too-old CPM. */
    private static final Set<String> KEEP_ON_OLD_CPM = Set.of("GestureGuiMixin", "EditorGuiMixin");

    private static final Logger LOG = LoggerFactory.getLogger("cpmfacompat");

    private boolean tooOld;

    /**
     * Whether the installed CPM predates 0.6.26 and the model mixins therefore
     * do not apply.
     */
    public static boolean cpmTooOld() {
        return Boolean.getBoolean(TOO_OLD);
    }

    /**
     * Whether the given class bytes declare the {@code animState} field.
     */
    public static boolean hasAnimState(byte[] classBytes) {
        // One-element array so the anonymous visitor can set the result, since a captured local
        // must be effectively final.
        final boolean[] found = {false};
        // With these skip flags only the class header and member declarations are parsed;
        // returning null from visitField ignores each field's annotations and attributes.
        new ClassReader(classBytes).accept(new ClassVisitor(Opcodes.ASM9) {
            @Override
            public FieldVisitor visitField(int access, String name, String descriptor, String signature, Object value) {
                if (FIELD.equals(name)) found[0] = true;
                return null;
            }
        }, ClassReader.SKIP_CODE | ClassReader.SKIP_DEBUG | ClassReader.SKIP_FRAMES);
        return found[0];
    }

    /**
     * Whether a mixin applies: all of them on new CPM, only the gui mixins on
     * a too-old one.
     */
    static boolean keeps(boolean cpmTooOld, String mixinSimpleName) {
        // Example: with cpmTooOld false every name is kept; with it true "GestureGuiMixin" and
        // "EditorGuiMixin" are kept and any other name is dropped.
        return !cpmTooOld || KEEP_ON_OLD_CPM.contains(mixinSimpleName);
    }

    @Override
    public void onLoad(String mixinPackage) {
        // Read the raw class bytes from a class loader first; they are only
        // parsed, never loaded.
        Boolean has = null;
        String via = null;
        byte[] bytes;
        // The mod's own loader is tried first, the context loader only if that yields nothing; via
        // records which source worked for the selftest line.
        if ((bytes = readResource(CpmVersionGuard.class.getClassLoader())) != null) {
            via = "mod class loader";
        } else if ((bytes = readResource(Thread.currentThread().getContextClassLoader())) != null) {
            via = "context class loader";
        }
        if (bytes != null) {
            has = hasAnimState(bytes);
        } else {
            // Neither loader has the class: ask Mixin's bytecode provider.
            try {
                ClassNode node = MixinService.getService().getBytecodeProvider().getClassNode(HOLDER, false);
                // has becomes false once the node is obtained, so a readable class without the
                // field counts as too old, exactly as on the byte path.
                has = false;
                for (FieldNode f : node.fields) {
                    if (FIELD.equals(f.name)) has = true;
                }
                via = "mixin bytecode provider";
            } catch (ClassNotFoundException | IOException | RuntimeException ignored) {
                // Unreadable: treated as new CPM below.
            }
        }

        // Too old only when the class was read and the field is missing;
        // anything unreadable counts as new.
        tooOld = Boolean.FALSE.equals(has);
        if (tooOld) {
            System.setProperty(TOO_OLD, "true");
            LOG.warn("[cpmfacompat] CPM older than 0.6.26 found: cpmfacompat disabled, update Customizable Player Models");
        } else {
            // The property is JVM-wide, so clearing it matters: a "true" set before, for example
            // on the command line, would otherwise keep cpmTooOld true on a new CPM.
            System.clearProperty(TOO_OLD);
        }

        if (Boolean.getBoolean("cpmfacompat.selftest")) {
            String reading = has == null ? "unknown, mixins applied as usual"
                    : has ? "present, all mixins apply" : "MISSING, bridge mixins skipped";
            LOG.info("[cpmfacompat] selftest: CPM guard read RedirectHolder via {}: animState {}",
                    via == null ? "nothing (CPM not found)" : via, reading);
        }
    }

    /** The raw class bytes of {@link #HOLDER}, or null if the loader does not have them. */
    private static byte[] readResource(ClassLoader loader) {
        if (loader == null) return null;
        String resource = HOLDER.replace('.', '/') + ".class";
        // try-with-resources closes the stream; a read error returns null so onLoad moves on to
        // the next source instead of aborting the check.
        try (InputStream in = loader.getResourceAsStream(resource)) {
            return in == null ? null : in.readAllBytes();
        } catch (IOException e) {
            return null;
        }
    }

    @Override
    public boolean shouldApplyMixin(String targetClassName, String mixinClassName) {
        // Mixins are matched by their name below the ".mixin." package.
        String simple = mixinClassName.substring(mixinClassName.indexOf(".mixin.") + ".mixin.".length());
        return keeps(tooOld, simple);
    }

    @Override
    public String getRefMapperConfig() {
        return null;
    }

    @Override
    public void acceptTargets(Set<String> myTargets, Set<String> otherTargets) {
    }

    @Override
    public List<String> getMixins() {
        return null;
    }

    @Override
    public void preApply(String targetClassName, ClassNode targetClass, String mixinClassName, IMixinInfo mixinInfo) {
    }

    @Override
    public void postApply(String targetClassName, ClassNode targetClass, String mixinClassName, IMixinInfo mixinInfo) {
    }
}
