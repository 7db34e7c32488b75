/*
 * Writes a comma-separated test file in which each row repeats one zero-padded counter value
 * across every column, counting up from zero. main takes column count, record count, file name and
 * width as four arguments.
 */
package com.eldelor.spin.apilib.v3.test;

import java.io.FileWriter;
import java.text.NumberFormat;

public class Prepare {
	private static void prepareData(int colCount, int recCount, String fileName, int dataLength) {
		FileWriter writer = null;
		Long input = null;
		String crlf = System.getProperty("line.separator");
		int rec = 0;
		int col = 0;
		String s = null;
		int i = 0;

		NumberFormat nf = null;

		try {
			writer = new FileWriter(fileName);

			input = 0L;
			rec = 0;
			// Stops once the counter needs more than dataLength digits, so width 3 gives at most
			// 000 to 999; a recCount of zero or less sets no other limit.
			while (dataLength - (s = input.toString()).length() >= 0) {
				if (rec >= recCount && recCount > 0) {
					break;
				}
				rec++;

				for (i = dataLength - s.length(); i > 0; i--) {
					s = "0" + s;
				}
				// After padding, s is exactly dataLength long, so this keeps it whole; counter 7
				// at width 3 becomes 007.
				s = s.substring(s.length() - dataLength, dataLength);

				for (col = 0; col < colCount; col++) {
					writer.write(s);

					if (col < colCount - 1) {
						writer.write(",");
					}
				}

				writer.write(crlf);

				input++;
			}

			nf = NumberFormat.getInstance();
			System.out.println("Total created record count: " + nf.format(rec));

			writer.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void main(String[] args) {
		try {
			if (args.length == 4) {
				System.out.println("Prepare data.");

				prepareData(Integer.parseInt(args[0]), Integer.parseInt(args[1]), args[2], Integer.parseInt(args[3]));

				System.exit(0);
			} else {
				System.out.println("Prepare [col count] [rec count] [output file] [data length]");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
