/*
 * Tests Property, a path to a bean value that may pass through list indexes. A path is built from
 * an element type and index, extended with append, or parsed from text such as wheels[1].tyre. It
 * reads and writes through getters, setters and list elements. Car holds a list of two Wheels and
 * a seats count.
 */
package com.lorrilix.libraries.util.property;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class PropertyTest {

	public static class Wheel {
		private String tyre;

		public String getTyre() {
			return tyre;
		}

		public void setTyre(String tyre) {
			this.tyre = tyre;
		}
	}

	public static class Car {
		private final List<Wheel> wheels = new ArrayList<>(List.of(new Wheel(), new Wheel()));
		private int seats;

		public List<Wheel> getWheels() {
			return wheels;
		}

		public int getSeats() {
			return seats;
		}

		public void setSeats(int seats) {
			this.seats = seats;
		}
	}

	@Test
	void u13_getAndSetByDottedIndexedPath() throws Exception {
		Car car = new Car();
		// Built from the element type and an index, this path renders as wheels[1] and resolves to
		// that list element itself.
		Property wheel = new Property(Wheel.class, 1);
		assertEquals("wheels[1]", wheel.toString());
		assertSame(car.getWheels().get(1), wheel.get(car));

		Property tyre = wheel.append("tyre");
		// The type argument is the value's type for the setter; only the second wheel changes, as
		// the next checks show.
		tyre.set(car, "winter", String.class);
		assertEquals("winter", car.getWheels().get(1).getTyre());
		assertNull(car.getWheels().get(0).getTyre());
		assertEquals("winter", new Property("wheels[1].tyre").get(car));

		Wheel spare = new Wheel();
		// Setting an indexed path replaces the list element instead of changing the wheel already
		// there.
		new Property("wheels", 0).set(car, spare, Wheel.class);
		assertSame(spare, car.getWheels().get(0));

		// int.class matches setSeats(int), and PropertyUtil reads the value back boxed as 4.
		new Property("seats").set(car, 4, int.class);
		assertEquals(4, PropertyUtil.getProperty(car, "seats"));
	}
}
