/*
 * Puts a desktop tray icon whose menu item and direct action both offer to shut down the server.
 * The shared handler asks for confirmation, then repeats a login dialog until a certificate is
 * obtained or the user cancels. It then has the service handler run the shutdown service with that
 * certificate and the default argument, and shows the outcome in a message dialog. Any exception
 * while building the tray is logged and leaves no icon stored.
 */
package com.weltavex.core.admin.tray;

import ch.eitchnet.privilege.model.Certificate;

import com.weltavex.core.admin.service.ShutdownRSPService;
import com.weltavex.core.base.RSPContainerHelper;
import com.weltavex.core.base.service.ServiceResult;

import java.awt.GraphicsEnvironment;
import java.awt.Image;
import java.awt.MenuItem;
import java.awt.PopupMenu;
import java.awt.SystemTray;
import java.awt.Toolkit;
import java.awt.TrayIcon;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;

public class RSPSystemTrayIcon {
	private static final Logger logger = Logger.getLogger(RSPSystemTrayIcon.class);

	/**
	 * Holds the icon after a successful load and is set to null after a failed one.
	 */
	private static TrayIcon trayIcon;

	public static void loadTray() {
		// Headless environments and platforms without a tray stop here with only an error log.
		if (GraphicsEnvironment.isHeadless() || !SystemTray.isSupported()) {
			logger.error("System Tray is not supported!");
			return;
		}

		try {
			final SystemTray systemTray = SystemTray.getSystemTray();
			// Only the height of the platform's icon size chooses the image file.
			int trayIconSize = systemTray.getTrayIconSize().height;

			String iconPath = "/icons/featherlitetranstray16x16.png";
			// Picks the smallest image whose edge is at least the tray height. For example, a 20
			// px tray gives the 24x24 file and a 40 px tray gives the 48x48 file, while heights
			// above 128 fall back to the 16x16 file.
			if (trayIconSize < 17) {
				iconPath = "/icons/featherlitetranstray16x16.png";
			} else if (trayIconSize < 25) {
				iconPath = "/icons/featherlitetranstray24x24.png";
			} else if (trayIconSize < 33) {
				iconPath = "/icons/featherlitetranstray32x32.png";
			} else if (trayIconSize < 49) {
				iconPath = "/icons/featherlitetranstray48x48.png";
			} else if (trayIconSize < 65) {
				iconPath = "/icons/featherlitetranstray64x64.png";
			} else if (trayIconSize < 97) {
				iconPath = "/icons/featherlitetranstray96x96.png";
			} else if (trayIconSize < 129) {
				iconPath = "/icons/featherlitetranstray128x128.png";
			} else {
				iconPath = "/icons/featherlitetranstray16x16.png";
			}

			// The image is read from the file system under the container root path, not from the
			// classpath.
			String path = RSPContainerHelper.getRootPath() + iconPath;
			// Toolkit.getImage returns at once and loads later, so a missing file does not throw
			// here.
			Image image = Toolkit.getDefaultToolkit().getImage(path);

			logger.info("Using tray icon " + image + " from " + path);

			// One listener serves both the menu item and a direct action on the icon, so both lead
			// through the same confirm, login and shutdown steps.
			ActionListener actionListener = new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent event) {

					// confirm action
					String title = "Confirm Minnal Planning Server shutdown";
					String msg = "Do you really want to shutdown the Minnal Planning Server?";

					// Closing the dialog without choosing also gives a value other than
					// YES_OPTION, and that cancels the shutdown.
					int confirm = JOptionPane.showConfirmDialog(null, msg, title, JOptionPane.YES_NO_OPTION);

					if (confirm != JOptionPane.YES_OPTION) {
						logger.info("Shutdown of Minnal Planning Server cancelled.");
						return;
					}

					// authorize action
					Certificate certificate = authenticate();
					// A null certificate means the user cancelled the login dialog, so no shutdown
					// is requested.
					if (certificate == null)
						return;

					// perform action
					ShutdownRSPService service = new ShutdownRSPService();
					// The default argument is kept so the success message can report its delay,
					// which shows 5000 ms as 5s.
					ShutdownRSPService.Argument shutdownArg = service.getArgumentInstance();
					ServiceResult result = RSPContainerHelper.getServiceHandler(true).doService(service, shutdownArg,
							certificate);

					// Only SUCCESS counts; any other status shows the result text as
					// an error.
					if (result.getStatus() == ServiceResult.SUCCESS) {
						msg = "Initiated the shutdown sequence. Minnal Planning Server is going down in "
								+ (shutdownArg.delay / 1000) + "s";
						title = "Shutdown initiated";
						JOptionPane.showMessageDialog(null, msg, title, JOptionPane.INFORMATION_MESSAGE);
					} else {
						msg = "Shutting down Minnal Planning Server failed due to the following problem: "
								+ result.getText();
						title = "Shutdown failed!";
						JOptionPane.showMessageDialog(null, msg, title, JOptionPane.ERROR_MESSAGE);
					}
				}
			};

			PopupMenu trayMenu = new PopupMenu();
			MenuItem menuItem = new MenuItem("Shutdown Minnal Planning Server");
			menuItem.addActionListener(actionListener);
			trayMenu.add(menuItem);

			trayIcon = new TrayIcon(image, "Minnal Planning Server", trayMenu);
			trayIcon.addActionListener(actionListener);

			// Adding can throw when the tray is unavailable. The catch below then logs the error
			// and clears the field.
			systemTray.add(trayIcon);

		} catch (Exception e) {
			logger.error("Could not load tray icon!");
			logger.error(e, e);
			trayIcon = null;
		}
	}

	/**
	 * Shows a username and password dialog until authentication succeeds or the user cancels or
	 * closes it, and returns the certificate, or null on cancel. Fresh fields are built on each
	 * pass, so after a failed login the dialog reopens empty.
	 */
	private static Certificate authenticate() {

		boolean cancelled = false;
		Certificate certificate = null;
		while (!cancelled) {
			JLabel usernameLabel = new JLabel("Username:");
			final JTextField usernameField = new JTextField();
			JLabel passwordLabel = new JLabel("Password:");
			final JPasswordField passwordField = new JPasswordField();

			Object[] objects = { usernameLabel, usernameField, passwordLabel, passwordField };

			JOptionPane optionPane = new JOptionPane(objects, JOptionPane.QUESTION_MESSAGE, JOptionPane.OK_CANCEL_OPTION);
			final JDialog dialog = optionPane.createDialog("Password:");
			// Focus is requested only once the dialog is shown, and is deferred again with
			// invokeLater so it runs after the dialog is visible.
			dialog.addComponentListener(new ComponentAdapter() {
				@Override
				public void componentShown(ComponentEvent e) {

					// focus the password field once the dialog is visible
					SwingUtilities.invokeLater(new Runnable() {
						@Override
						public void run() {
							passwordField.requestFocusInWindow();
						}
					});
				}
			});

			// The dialog is modal, so this call blocks until the user closes it, and the chosen
			// button is then read from the option pane.
			dialog.setVisible(true);
			// closing the dialog window leaves no Integer value, treat it as cancel
			Object value = optionPane.getValue();
			int result = value instanceof Integer ? (Integer) value : JOptionPane.CLOSED_OPTION;
			dialog.dispose();

			if (result != JOptionPane.OK_OPTION) {
				cancelled = true;
				continue;
			}

			char[] password = passwordField.getPassword();
			// The password becomes a String because the handler's authenticate call takes a
			// String.
			String passwordS = new String(password);
			String username = usernameField.getText();

			try {
				// Success ends the loop. Any exception leaves cancelled false, so the error is
				// shown and the dialog appears again.
				certificate = RSPContainerHelper.getPrivilegeHandler(true).authenticate(username, passwordS);
				cancelled = true;
			} catch (Exception e) {
				String title = "Authorization failed";
				JOptionPane.showMessageDialog(null, "Failed to authorize: " + e.getLocalizedMessage(), title,
						JOptionPane.ERROR_MESSAGE);
			}
		}

		return certificate;
	}
}
