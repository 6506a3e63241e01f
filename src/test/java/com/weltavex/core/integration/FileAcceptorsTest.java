/*
 * Checks that the watched import folders turn dropped files into integration messages: an XML
 * model file under data/file, and a CSV file and an Excel sheet under data/table. Each test
 * creates its Collector instances under a receiver key before writing any file, so nothing arrives
 * unseen. It then polls for up to 15000 ms until the expected number of messages has arrived, and
 * unregisters in finally so later tests do not deliver into stale collectors. Files are written
 * under a .part name and then renamed, so the acceptor never sees a half-written file.
 */
package com.weltavex.core.integration;

import static com.weltavex.core.integration.IntegrationSupport.drop;
import static com.weltavex.test.ServiceClient.await;
import static org.junit.Assert.assertEquals;

import com.weltavex.core.base.model.IAgentObject;
import com.weltavex.core.base.model.ParameterizedElement;
import com.weltavex.core.integration.IntegrationSupport.Collector;
import com.weltavex.core.integration.model.IntegrationMessage;
import com.weltavex.test.TestServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Map;
import java.util.TreeMap;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The configured connections FileImport (FileAcceptor), CsvFileImport (CsvFileAcceptor) and
 * ExcelFileImport (ExcelFileAcceptor) turn the files they watch into messages.
 */
public class FileAcceptorsTest {

	/**
	 * Server root, under which the data/file and data/table folders lie.
	 */
	private static File	root;

	@BeforeClass
	public static void startServer() throws Exception {
		root = TestServer.start();
	}

	/** The rows of a table message, by their name column: "name=value" of the other columns. */
	private static Map<String, String> rows(IntegrationMessage message) {
		// A TreeMap sorts by name, so toString is stable: screw and nut always print as {nut=...,
		// screw=...}, whatever order the rows arrive in.
		Map<String, String> rows = new TreeMap<String, String>();
		for (IAgentObject row : message.getBodyElements()) {
			// The cast expects every body element of a table message to be a ParameterizedElement
			// carrying name and quantity parameters.
			ParameterizedElement bag = (ParameterizedElement) row;
			rows.put(bag.getParameterBy("name").getValueAsString(), "quantity=" + bag.getParameterBy("quantity").getValueAsString());
		}
		return rows;
	}

	@Test
	public void fileAcceptorReadsTheFileAgainWhenItChanges() throws Exception {
		// The messages built from the XML file are expected under the receiver key "Order".
		Collector collector = new Collector("Order");
		try {
			File file = drop(new File(root, "data/file/import.xml"), "<Model><Order Id=\"integFile1\" Name=\"File 1\" Type=\"Production\""
					+ " Date=\"2020-01-08T08:00:00.000+01:00\"/></Model>");
			await("the file to be read", 15000, () -> collector.messages.size() == 1);
			assertEquals("integFile1", collector.messages.get(0).getBodyElements().get(0).getId());

			// a later modification time, whatever the clock resolution of the file system
			File part = new File(file.getPath() + ".part");
			Files.write(part.toPath(), "<Order Id=\"integFile2\" Name=\"File 2\" Type=\"Production\" Date=\"2020-01-08T08:00:00.000+01:00\"/>"
					.getBytes(StandardCharsets.UTF_8));
			// Moving the modification time two seconds past the original makes the change visible
			// even where the file system keeps times in whole seconds.
			part.setLastModified(file.lastModified() + 2000);
			Files.move(part.toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
			await("the changed file to be read", 15000, () -> collector.messages.size() == 2);
			// The second message must carry the new order, proving the file was read again rather
			// than its first content replayed.
			assertEquals("integFile2", collector.messages.get(1).getBodyElements().get(0).getId());
		} finally {
			collector.unregister();
		}
	}

	@Test
	public void csvAndExcelRowsBecomeTableMessages() throws Exception {
		// CSV rows are expected under the key "table", and Excel rows under the sheet name given
		// below.
		Collector csv = new Collector("table");
		Collector excel = new Collector("integSheet");
		try {
			drop(new File(root, "data/table/table.csv"), "name;quantity\nscrew;12\nnut;7\n");

			File part = new File(root, "data/table/table.xls.part");
			// Both resources close in reverse order, after workbook.write has put the sheet into
			// the part file.
			try (HSSFWorkbook workbook = new HSSFWorkbook(); OutputStream out = new FileOutputStream(part)) {
				Sheet sheet = workbook.createSheet("integSheet");
				// Row 0 is the header; its cells become the parameter names that rows reads.
				String[][] cells = { { "name", "quantity" }, { "bolt", "3" }, { "washer", "40" } };
				for (int r = 0; r < cells.length; r++) {
					Row row = sheet.createRow(r);
					for (int c = 0; c < cells[r].length; c++)
						row.createCell(c).setCellValue(cells[r][c]);
				}
				workbook.write(out);
			}
			// The rename happens only after the stream is closed, so the acceptor finds a complete
			// workbook.
			part.renameTo(new File(root, "data/table/table.xls"));

			await("the CSV table message", 15000, () -> csv.messages.size() == 1);
			// The header "name;quantity" gives the parameter names, and both data rows arrive in
			// one message.
			assertEquals("{nut=quantity=7, screw=quantity=12}", rows(csv.messages.get(0)).toString());
			await("the Excel table message", 15000, () -> excel.messages.size() == 1);
			assertEquals("{bolt=quantity=3, washer=quantity=40}", rows(excel.messages.get(0)).toString());
		} finally {
			csv.unregister();
			excel.unregister();
		}
	}
}
