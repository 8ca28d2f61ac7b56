package example;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class Example01Test {

	@Test
	public void printsFiveShiftedCoordinatesOfItsInput() throws Exception {
		PrintStream out = System.out;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		// System.out is swapped for a UTF-8 buffer; the finally restores it even when main throws.
		System.setOut(new PrintStream(buf, true, "UTF-8"));
		try {
			example01.main(new String[0]);
		} finally {
			System.setOut(out);
		}
		// trim drops the final line break; the split takes \n or \r\n.
		String[] lines = buf.toString("UTF-8").trim().split("\\r?\\n");
		// "initializing..." only shows when the tool was not yet initialised in this JVM
		assertEquals("initialized...", lines[lines.length - 6]);

		// The five points main prints, in the order of its last five lines.
		double[][] input = { { 121.47004, 31.23136 }, { 116.46, 39.92 }, { 113.233, 23.166 },
				{ 104.06, 30.67 }, { 87.68333, 43.76667 } };
		for (int i = 0; i < 5; i++) {
			String[] lngLat = lines[lines.length - 5 + i].split(",");
			assertEquals(2, lngLat.length);
			// E.g. 104.06, 30.67: 0.0065 × cos 30° / cos 30.67° ≈ 0.006545, so 104.066545,
			// 30.6675; 1e-6 tolerance.
			double lng = input[i][0], lat = input[i][1];
			// the documented ShiftTool offset: a fixed ground distance east and south
			assertEquals(lng + 0.0065 * Math.cos(Math.toRadians(30)) / Math.cos(Math.toRadians(lat)),
					Double.parseDouble(lngLat[0]), 1e-6);
			assertEquals(lat - 0.0025, Double.parseDouble(lngLat[1]), 1e-6);
		}
	}
}
