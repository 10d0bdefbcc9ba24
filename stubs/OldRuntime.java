// Stand-in for an older Java runtime, which these machines lack: JDK 9+ overrides
// -Djava.runtime.version, so this sets java.runtime.version and java.version as an older
// runtime reports them, then runs the named class's main with the remaining arguments.
// Usage: java -cp <jar or classes> stubs/OldRuntime.java <java.runtime.version> <java.version> <main class> [args...]
import java.util.Arrays;

public class OldRuntime {

	public static void main(String[] args) throws Exception {
		System.setProperty("java.runtime.version", args[0]);
		System.setProperty("java.version", args[1]);
		Class.forName(args[2]).getMethod("main", String[].class)
				.invoke(null, (Object) Arrays.copyOfRange(args, 3, args.length));
	}
}
