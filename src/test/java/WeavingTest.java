/*
 * Rewrites Flux and SenderRecord with Byte Buddy so that each call to a method named call inside
 * them runs origin, then checks the trace context and ids seen around consumed and sent Kafka
 * records. origin receives the calling method's arguments, with the receiver first if there is
 * one. It either replays the shared items list into a consumer or returns the record it was given.
 * weave has to run before main or any test uses these classes.
 */
import static net.bytebuddy.matcher.ElementMatchers.any;
import static net.bytebuddy.matcher.ElementMatchers.named;
import static org.junit.Assert.*;

import java.lang.reflect.Method;
import java.util.*;
import java.util.function.Consumer;

import org.apache.kafka.clients.consumer.ConsumerRecord;
import org.apache.kafka.common.header.Headers;
import org.junit.BeforeClass;
import org.junit.Test;
import org.reactivestreams.Subscriber;

import net.bytebuddy.ByteBuddy;
import net.bytebuddy.agent.ByteBuddyAgent;
import net.bytebuddy.asm.MemberSubstitution;
import net.bytebuddy.asm.MemberSubstitution.Substitution.Chain.Step.ForDelegation;
import net.bytebuddy.dynamic.loading.ClassReloadingStrategy;
import reactor.core.CoreSubscriber;
import reactor.core.publisher.Flux;
import reactor.kafka.sender.SenderRecord;
import valvadex.agent.api.trace.TxTrace;
import valvadex.agent.trace.TraceContext;
import valvadex.agent.trace.TraceContextManager;
import valvadex.lang.conf.ConfObserver;

/** Stand-in for the agent's weaving, and the flux it weaves. */
public class WeavingTest extends Flux<Object> {

	/**
	 * Static and never cleared, so each subscribe replays everything added so far;
	 * tracesConsumedRecordsWhileEnabled expects it to be empty on entry.
	 */
	static final List<Object> items = new ArrayList<>();

	public void subscribe(CoreSubscriber<? super Object> s) {
	}

	public void subscribe(Subscriber<? super Object> s) {
	}

	/** The original methods: subscribe hands on each item, create returns the record. */
	@SuppressWarnings("unchecked")
	public static Object origin(@MemberSubstitution.AllArguments(
			source = MemberSubstitution.Source.ENCLOSING_METHOD, includeSelf = true) Object[] args) {
		// A Flux receiver means a subscribe(consumer) call, with args {flux, consumer}; otherwise,
		// as for SenderRecord.create(record, null), args[0] is the record and is returned as is.
		if (args[0] instanceof Flux) {
			items.forEach((Consumer<Object>) args[1]);
			return null;
		}
		return args[0];
	}

	@BeforeClass
	public static void weave() throws Exception {
		// Must come first, since fromInstalledAgent below reloads the already loaded classes
		// through this agent.
		ByteBuddyAgent.install();
		Method origin = WeavingTest.class.getMethod("origin", Object[].class);
		for (Class<?> c : Arrays.asList(Flux.class, SenderRecord.class)) {
			new ByteBuddy().redefine(c)
					.visit(MemberSubstitution.relaxed().method(named("call")).replaceWithChain(ForDelegation.to(origin)).on(any()))
					.make().load(c.getClassLoader(), ClassReloadingStrategy.fromInstalledAgent());
		}
	}

	static SenderRecord<?, ?, ?> send(String topic) {
		// Under the weaving, create returns this anonymous record itself, with topic() giving the
		// argument.
		return SenderRecord.create(new SenderRecord<String, String, Object>() {
			public String topic() {
				return topic;
			}

			public Headers headers() {
				return null;
			}
		}, null);
	}

	public static void main(String[] topics) throws Exception {
		weave();
		for (String topic : topics) {
			items.add(new ConsumerRecord<>(topic, 0, 0, null, null));
		}
		new WeavingTest().subscribe(item -> {
			SenderRecord<?, ?, ?> sent = send(((ConsumerRecord<?, ?>) item).topic());
			System.out.println(sent.topic() + " txid=" + sent.txid + " stepId=" + sent.stepId);
		});
	}

	@Test
	public void tracesConsumedRecordsWhileEnabled() {
		List<String> names = new ArrayList<>();
		Consumer<Object> consumer = item -> {
			TraceContext ctx = TraceContextManager.getLocalContext();
			names.add(ctx == null ? null : ctx.name);
		};
		items.add(new ConsumerRecord<>("orders", 0, 0, null, null));
		items.add("plain");
		System.setProperty("reactor_kafka_enabled", "true");
		// Runs the registered observers so they re-read the property just set, before subscribing.
		ConfObserver.run();
		new WeavingTest().subscribe(consumer);
		// Only the Kafka record runs under a context, named after its topic, and none is left
		// behind afterwards.
		assertEquals(Arrays.asList("[kafka] orders", null), names);
		assertNull(TraceContextManager.getLocalContext());

		names.clear();
		System.setProperty("reactor_kafka_enabled", "false");
		ConfObserver.run();
		new WeavingTest().subscribe(consumer);
		assertEquals(Arrays.asList(null, null), names);
	}

	@Test
	public void createStampsRecordInsideTransaction() {
		SenderRecord<?, ?, ?> outside = send("orders");
		assertEquals(Arrays.asList(0L, 0L, 0L), Arrays.asList(outside.txid, outside.mtid, outside.stepId));
		TraceContext ctx = TxTrace.startTx("tx");
		try {
			SenderRecord<?, ?, ?> inside = send("orders");
			assertEquals(Arrays.asList(ctx.txid, ctx.mtid), Arrays.asList(inside.txid, inside.mtid));
			assertNotEquals(0, inside.stepId);
		} finally {
			// Clears the thread's context so later tests on this thread start without one.
			TxTrace.endTx(ctx, null);
		}
	}
}
