package Visual;

import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.charset.Charset;

/**
 * Поток вывода, который дописывает все напечатанное на вкладку "Консоль"
 */
public class Sys extends PrintStream {

	public Sys(OutputStream out) {
		super(out, true);
	}

	public void write(int b) {
		write(new byte[] {(byte) b}, 0, 1);
	}

	public void write(byte[] buf, int off, int len) {
		UFRLogicalCentral.queryTextArea.append(new String(buf, off, len, Charset.defaultCharset()));
	}
}
