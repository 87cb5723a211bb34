/*
 * Runs a timed race on a map loaded from an OBJ file, and each getProgram call returns a fresh
 * Program with its own state. accept keeps a tick counter. An acting machine inside the start area
 * restarts a countdown and enrolls every listed machine. Enrolled machines that leave the start
 * area after the countdown begin racing. A racer touching the goal strip but not the area beyond
 * it gets one goal message with its time.
 */
package net.talbenix.craftalos.map.map;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Consumer;

import net.talbenix.craftalos.game.Machine;
import net.talbenix.craftalos.map.MapProgram;
import net.talbenix.craftalos.map.ObjMap;
import net.talbenix.glui.amount.MutVector;
import net.talbenix.glui.model.utils.Bound;

public class RaceMap extends ObjMap {

	public RaceMap() {
		super("res/map/raceMap.obj");
	}

	@Override
	public MapProgram getProgram() {
		return new Program();
	}

	private class Program implements MapProgram {

		/**
		 * Starts at 1, so nothing is printed until a start. A start sets -180, printing 3, 2 and 1
		 * at -180, -120 and -60, then "#-Start-" at 0.
		 */
		private long time = 1;
		private Set<Machine> startMachine = new HashSet<>();
		private Set<Machine> joinMachine = new HashSet<>();
		private final Bound startArea = makeBound(-120, 150, -50, 100, -230, 130);
		private final Bound goalArea = makeBound(-120, 150, -50, 50, 130, 140);
		private final Bound goalForwardArea = makeBound(-120, 150, -50, 50, 140, 240);

		@Override
		public void accept(List<Machine> list, Consumer<String> printer) {
			list.stream().filter(m -> m.getAction()).forEach(m -> {
				if (startArea.contain(m.getModel().getBound())) {
					time = -180;
					joinMachine.clear();
					startMachine.clear();
					joinMachine.addAll(list);
				} else {
					m.print("ここて゛はムコウて゛す");
				}
			});
			if (time < 0 && time % 60 == 0) {
				printer.accept("#-" + (-time / 60) + "-");
			} else if (time == 0) {
				printer.accept("#-Start-");
			}
			time++;

			if (time > 0) {
				list.stream().filter(m -> joinMachine.contains(m) && !startArea.crossing(m.getModel().getBound()))
						.forEach(m -> {
							joinMachine.remove(m);
							startMachine.add(m);
						});

				list.stream()
						.filter(m -> startMachine.contains(m) && goalArea.crossing(m.getModel().getBound())
								&& !goalForwardArea.crossing(m.getModel().getBound()))
						.forEach(m -> {
							// Elapsed time is ticks divided by 60, so time 600 prints 10.0.
							// Removing the machine afterwards stops repeat messages.
							printer.accept(String.format("Goal!! %.1f", time / 60.0));
							m.print(String.format("#Goal!! %.1f", time / 60.0));
							startMachine.remove(m);
						});
			}
		}

		private Bound makeBound(double x1, double x2, double y1, double y2, double z1, double z2) {
			Bound b = new Bound();
			b.set(new MutVector().set(x1, y1, z1));
			b.set(new MutVector().set(x2, y2, z2));
			return b;
		}
	}
}
