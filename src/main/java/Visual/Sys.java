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

	public void write(byte[] buf, int off, int len) {
		UFRLogicalCentral.queryTextArea.append(new String(buf, off, len, Charset.defaultCharset()));
	}
}
