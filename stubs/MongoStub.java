/*
 * STAND-IN, not a MongoDB server: no MongoDB server is packaged for this machine, so this starts
 * mongo-java-server (an in-memory server that speaks MongoDB's wire protocol) on 127.0.0.1, port
 * 27017 or the first argument, for ExecutionDao and TestCaseDao to save to. Its data is gone when
 * it stops. Start it with `mvn -q -f stubs/pom.xml compile exec:java`.
 */
import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;

public class MongoStub {

	public static void main(String[] args) throws InterruptedException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 27017;
		MongoServer server = new MongoServer(new MemoryBackend());
		server.bind("127.0.0.1", port);
		System.out.println("MongoDB stand-in listening on 127.0.0.1:" + port);
		Thread.currentThread().join();
	}
}
