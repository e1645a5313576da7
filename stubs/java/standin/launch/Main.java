/*
 * Starts the stand-in host: `Main fabric|forge|neoforge` makes the transforming class loader and
 * hands over to standin.host.Launcher inside it, which starts the mod as that loader would.
 */
package standin.launch;

public final class Main {
    private Main() {
    }

    public static void main(String[] args) throws Exception {
        String loader = args.length > 0 ? args[0] : "fabric";
        Descriptors.file(loader); // an unknown loader fails here, before anything starts
        System.setProperty("standin.loader", loader);
        ClassLoader loaderOfGame = ClassLoader.getSystemClassLoader() instanceof StandinClassLoader s
                ? s : new StandinClassLoader(Main.class.getClassLoader());
        Thread.currentThread().setContextClassLoader(loaderOfGame);
        Class.forName("standin.host.Launcher", true, loaderOfGame)
                .getMethod("main", String[].class).invoke(null, (Object) new String[] {loader});
    }
}
