/*
 * Unit tests of the core workflow types. They cover defining conditions and steps, a full run
 * driven by property data, the condition combinators on property and map state, and the version
 * lines printed by two main methods. Each test builds its own workflow and state, so the tests
 * share no state with one another.
 */
package net.brirodor.modules.workflow;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.junit.jupiter.api.Test;

public class WorkflowTest {

	/** Holds while the state's data has a key named like the condition. */
	public static class Has<S extends WorkflowStep> extends WorkflowConditionBase<Properties, S> {
		private static final long serialVersionUID = 1L;

		public Has(String pName) {
			super(pName);
		}

		@Override
		public boolean isFulfilled(WorkflowState<Properties, S> pState) {
			return pState.getData().containsKey(getName());
		}
	}

	@Test
	void defineRefusesDuplicatesAndUnknownConditions() {
		WorkflowImpl<Properties, WorkflowStepImpl> lFlow = new WorkflowImpl<>();
		lFlow.addCondition(new Has<>("a"));
		assertThrows(IllegalArgumentException.class, () -> lFlow.addCondition(new Has<>("a")));
		lFlow.addStep(new WorkflowStepImpl("s", "a"));
		assertThrows(IllegalArgumentException.class, () -> lFlow.addStep(new WorkflowStepImpl("s")));
		assertThrows(IllegalArgumentException.class, () -> lFlow.addStep(new WorkflowStepImpl("t", "x")));
		WorkflowStepImpl lExit = new WorkflowStepImpl("u");
		// The exit condition is added after construction, so the step is checked against its exit
		// names as well as its entry names when it is added.
		lExit.exitConditionNames().add("y");
		assertThrows(IllegalArgumentException.class, () -> lFlow.addStep(lExit));
		assertEquals(1, lFlow.getSteps().size());
		assertFalse(lFlow.canStart());
		lFlow.addStep(new WorkflowStepImpl("end", 3, true));
		assertTrue(lFlow.canStart());
		assertSame(lFlow.getStep("end"), lFlow.getSteps().get("end"));
	}

	@Test
	void runFollowsConditionsPriorityAndEvents() throws WorkflowException {
		WorkflowImpl<Properties, WorkflowStepImpl> lFlow = new WorkflowImpl<>();
		lFlow.addCondition(new Has<>("a"));
		lFlow.addCondition(new Has<>("b"));
		WorkflowStepImpl lFirst = new WorkflowStepImpl("s1");
		lFirst.exitConditionNames().add("a");
		lFlow.addStep(lFirst);
		lFlow.addStep(new WorkflowStepImpl("s2", 1, false, "a"));
		lFlow.addStep(new WorkflowStepImpl("s3", 5, false, "a"));
		lFlow.addStep(new WorkflowStepImpl("end", true, "b"));

		WorkflowStateImplProperties<WorkflowStepImpl> lState = new WorkflowStateImplProperties<>();
		List<String> lEvents = new ArrayList<>();
		lState.addWorkflowStateListener(e -> lEvents.add(e.getKind() + ":" + e.getState().getCurrentStep()));

		// Stepping on before start is refused, just as starting a second time or stepping on after
		// the finish is refused.
		assertThrows(WorkflowException.class, () -> lFlow.evaluateNextStep(lState));
		lFlow.start(lState);
		assertEquals("s1", lState.getCurrentStep().getName());
		assertThrows(WorkflowException.class, () -> lFlow.start(lState));
		assertFalse(lFlow.canContinue(lState));
		lFlow.evaluateNextStep(lState); // exit condition missing: stays
		assertEquals("s1", lState.getCurrentStep().getName());

		lState.setProperty("a", "1");
		// Setting the same value again sends no event, so only one STATE_DATA_CHANGED appears for
		// "a" in the expected list.
		lState.setProperty("a", "1"); // no change, no event
		assertTrue(lFlow.canContinue(lState));
		lFlow.evaluateNextStep(lState);
		// Both s2 and s3 may follow once "a" holds; s3 wins because 5 is higher than 1.
		assertEquals("s3", lState.getCurrentStep().getName());
		assertTrue(lFlow.canGoBack(lState));
		lFlow.goBack(lState);
		assertEquals("s1", lState.getCurrentStep().getName());
		// s1 was the only completed step and going back made it current again, so there is nothing
		// left to return to.
		assertThrows(WorkflowException.class, () -> lFlow.goBack(lState));
		lFlow.evaluateNextStep(lState);
		assertFalse(lFlow.canFinish(lState));

		lState.setProperty("b", "1");
		assertTrue(lFlow.canFinish(lState));
		lFlow.finish(lState);
		assertTrue(lState.hasFinished());
		// The list holds s1 only once, although the events show it completed twice. Judging by
		// this string, s3 prints its priority and "end" is marked with a star as terminal.
		assertEquals("[s1, s3, Prio=5, end*]", lState.getCompletedSteps().toString());
		assertThrows(WorkflowException.class, () -> lFlow.evaluateNextStep(lState));
		assertThrows(WorkflowException.class, () -> lFlow.start(lState));
		// WORKFLOW_STARTED and WORKFLOW_FINISHED show null because no step is current at those
		// moments.
		assertEquals(List.of("WORKFLOW_STARTED:null", "STEP_STARTED:s1", "STATE_DATA_CHANGED:s1",
				"STEP_COMPLETED:s1", "STEP_STARTED:s3, Prio=5", "STEP_ABORTED:s3, Prio=5", "STEP_WAS_RETURNED_TO:s1",
				"STEP_COMPLETED:s1", "STEP_STARTED:s3, Prio=5", "STATE_DATA_CHANGED:s3, Prio=5", "STEP_COMPLETED:s3, Prio=5",
				"STEP_STARTED:end*", "STEP_COMPLETED:end*", "WORKFLOW_FINISHED:null"), lEvents);
	}

	@Test
	void startNeedsAnEligibleStep() {
		WorkflowImpl<Properties, WorkflowStepImpl> lFlow = new WorkflowImpl<>();
		lFlow.addCondition(new Has<>("a"));
		lFlow.addStep(new WorkflowStepImpl("end", true, "a"));
		WorkflowStateImplProperties<WorkflowStepImpl> lState = new WorkflowStateImplProperties<>();
		assertThrows(WorkflowException.class, () -> lFlow.start(lState));
		assertFalse(lState.hasStarted());
	}

	@Test
	void logicConditions() {
		// Only "a" is set, so lA holds and lB does not.
		WorkflowStateImplProperties<WorkflowStepImpl> lState = new WorkflowStateImplProperties<>();
		lState.setProperty("a", "1");
		Has<WorkflowStepImpl> lA = new Has<>("a");
		Has<WorkflowStepImpl> lB = new Has<>("b");
		assertFalse(WorkflowConditionLogic.not("n", lA).isFulfilled(lState));
		assertFalse(WorkflowConditionLogic.and("x", lA, lB).isFulfilled(lState));
		// An empty AND holds and an empty OR fails, which is the identity of each operator.
		assertTrue(WorkflowConditionLogic.<Properties, WorkflowStepImpl>and("x").isFulfilled(lState));
		assertTrue(WorkflowConditionLogic.or("x", lB, lA).isFulfilled(lState));
		assertFalse(WorkflowConditionLogic.<Properties, WorkflowStepImpl>or("x").isFulfilled(lState));
		assertTrue(WorkflowConditionLogic.xor("x", lA, lB).isFulfilled(lState));
		// Two fulfilled operands make XOR fail.
		assertFalse(WorkflowConditionLogic.xor("x", lA, lA).isFulfilled(lState));
		assertEquals("x:( a AND b )", WorkflowConditionLogic.and("x", lA, lB).toString());
		assertEquals("n:NOT( a )", WorkflowConditionLogic.not("n", lA).toString());
		// Equality compares the name, the operator and the operands, so the same operands under
		// AND and OR are not equal.
		assertEquals(WorkflowConditionLogic.and("x", lA, lB), WorkflowConditionLogic.and("x", lA, lB));
		assertNotEquals(WorkflowConditionLogic.and("x", lA, lB), WorkflowConditionLogic.or("x", lA, lB));

		WorkflowConditionProperty<WorkflowStepImpl> lProp = WorkflowConditionPropertyLogic.xorProperty("p",
				WorkflowConditionPropertyLogic.notProperty("nb", lB), WorkflowConditionPropertyLogic.andProperty("e"));
		assertFalse(lProp.isFulfilled(lState));
		assertTrue(WorkflowConditionPropertyLogic.orProperty("o", lB, lA).isFulfilled(lState));

		Map<String, Object> lMap = new HashMap<>();
		lMap.put("k", Boolean.TRUE);
		// This state only supplies a fixed map as its data, enough to evaluate map-based
		// conditions.
		WorkflowStateBase<Map<String, Object>, WorkflowStepImpl> lMapState = new WorkflowStateBase<>() {
			private static final long serialVersionUID = 1L;

			@Override
			public Map<String, Object> getData() {
				return lMap;
			}
		};
		WorkflowConditionBase<Map<String, Object>, WorkflowStepImpl> lK = new WorkflowConditionBase<>("k") {
			private static final long serialVersionUID = 1L;

			@Override
			public boolean isFulfilled(WorkflowState<Map<String, Object>, WorkflowStepImpl> pState) {
				return pState.getData().containsKey("k");
			}
		};
		WorkflowConditionObject<WorkflowStepImpl> lObj = WorkflowConditionObjectLogic.andObject("o", lK,
				WorkflowConditionObjectLogic.notObject("n", WorkflowConditionObjectLogic.orObject("e")));
		assertTrue(lObj.isFulfilled(lMapState));
		assertFalse(WorkflowConditionObjectLogic.xorObject("x", lK, lObj).isFulfilled(lMapState));
	}

	@Test
	void versionInfoMainsPrintTheirLines() {
		// System.out is swapped for a buffer and restored in finally, so a failing main does not
		// silence later output.
		PrintStream lOut = System.out;
		ByteArrayOutputStream lBuffer = new ByteArrayOutputStream();
		System.setOut(new PrintStream(lBuffer, true));
		try {
			VersionInfo.main(new String[0]);
			net.brirodor.modules.workflow.gui.VersionInfo.main(new String[0]);
		} finally {
			System.setOut(lOut);
		}
		// Carriage returns are stripped so that the expected text with LF line ends also matches
		// on platforms that end lines with CRLF.
		assertEquals("Jane Example (private), Switzerland: Version=0.16.645, Status=alpha, Created=2016-07-10 04:06:31\n"
				+ "Jane Doe (private), Switzerland: Version=0.16.645, Status=alpha, Created=2016-07-10 04:06:31\n",
				lBuffer.toString().replace("\r", ""));
	}
}
