// Stand-in for the Mixin service that NeoForge's launcher provides: tells the real Mixin library
// where class bytes come from, which side runs, and hands out the transformer Mixin offers.
package standin.mixin;

import java.io.InputStream;
import java.util.Collection;
import java.util.List;

import org.spongepowered.asm.launch.platform.container.ContainerHandleVirtual;
import org.spongepowered.asm.launch.platform.container.IContainerHandle;
import org.spongepowered.asm.logging.ILogger;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;
import org.spongepowered.asm.mixin.transformer.IMixinTransformerFactory;
import org.spongepowered.asm.service.IClassBytecodeProvider;
import org.spongepowered.asm.service.IClassProvider;
import org.spongepowered.asm.service.IClassTracker;
import org.spongepowered.asm.service.IMixinAuditTrail;
import org.spongepowered.asm.service.IMixinInternal;
import org.spongepowered.asm.service.ITransformerProvider;
import org.spongepowered.asm.service.MixinServiceAbstract;

public class StandInMixinService extends MixinServiceAbstract {
    public static final String NAME = "StandIn";

    private final ClassPathClassProvider classes = new ClassPathClassProvider(StandInMixinService.class.getClassLoader());
    private IMixinTransformerFactory transformerFactory;
    private IMixinTransformer transformer;

    @Override
    public String getName() {
        return NAME;
    }

    @Override
    public boolean isValid() {
        // Always reports the service as valid without checking for any launcher, whereas a
        // launcher's own Mixin service reports valid only when that launcher is present.
        return true;
    }

    @Override
    public void offer(IMixinInternal internal) {
        super.offer(internal);
        if (internal instanceof IMixinTransformerFactory factory) {
            transformerFactory = factory;
        }
    }

    // Mixin allows one transformer per JVM, so it is made once and shared by every class loader.
    public synchronized IMixinTransformer transformer() {
        if (transformer == null) {
            if (transformerFactory == null) {
                throw new IllegalStateException("Mixin has not offered its transformer factory; call MixinBootstrap.init() first");
            }
            transformer = transformerFactory.createTransformer();
        }
        return transformer;
    }

    @Override
    public Collection<String> getPlatformAgents() {
        return List.of(ClientSideAgent.class.getName());
    }

    @Override
    public IContainerHandle getPrimaryContainer() {
        return new ContainerHandleVirtual(NAME);
    }

    @Override
    public IClassProvider getClassProvider() {
        return classes;
    }

    @Override
    public IClassBytecodeProvider getBytecodeProvider() {
        return classes;
    }

    // No other transformers, no class tracker, no audit trail: Mixin accepts null for all three.
    @Override
    public ITransformerProvider getTransformerProvider() {
        return null;
    }

    @Override
    public IClassTracker getClassTracker() {
        return null;
    }

    @Override
    public IMixinAuditTrail getAuditTrail() {
        return null;
    }

    @Override
    public InputStream getResourceAsStream(String name) {
        return StandInMixinService.class.getClassLoader().getResourceAsStream(name);
    }

    @Override
    public MixinEnvironment.CompatibilityLevel getMaxCompatibilityLevel() {
        return MixinEnvironment.CompatibilityLevel.JAVA_22;
    }

    @Override
    protected ILogger createLogger(String name) {
        return new Slf4jMixinLogger(name);
    }
}
