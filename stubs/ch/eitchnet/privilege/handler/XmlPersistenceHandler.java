/*
 * Stand-in for the privilege library (ch.eitchnet.privilege), written for this project:
 * the persistence handler reading users and roles from an XML file in the config folder.
 */
package ch.eitchnet.privilege.handler;

import ch.eitchnet.privilege.helper.XmlHelper;
import ch.eitchnet.privilege.i18n.PrivilegeException;
import ch.eitchnet.privilege.model.UserState;
import ch.eitchnet.privilege.model.internal.Privilege;
import ch.eitchnet.privilege.model.internal.Role;
import ch.eitchnet.privilege.model.internal.User;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.dom4j.Element;

/**
 * Parameters: <code>basePath</code> (the folder) and <code>modelXmlFile</code> (the file in it). The file
 * holds <code>Users/User</code> (attributes userId, username, password = hash, firstname, surname, state,
 * locale = language tag; <code>Role</code> children name its roles) and <code>Roles/Role name=</code> with
 * <code>Privilege name= policy= allAllowed=</code> children holding <code>Allow</code> and <code>Deny</code>
 * values. Users and roles added later are kept in memory only.
 */
public class XmlPersistenceHandler implements PersistenceHandler {

	private final Map<String, User> userMap = new ConcurrentHashMap<String, User>();
	private final Map<String, Role> roleMap = new ConcurrentHashMap<String, Role>();

	@SuppressWarnings("unchecked")
	@Override
	public void initialize(Map<String, String> parameterMap) {
		String fileName = parameterMap.get("modelXmlFile");
		if (fileName == null)
			throw new PrivilegeException("Parameter modelXmlFile is missing");
		File file = new File(parameterMap.get("basePath"), fileName);
		if (!file.exists())
			throw new PrivilegeException("Privilege model file " + file.getAbsolutePath() + " does not exist");
		Element root = XmlHelper.parseDocument(file).getRootElement();

		this.userMap.clear();
		this.roleMap.clear();
		for (Element userElement : (List<Element>) root.element("Users").elements("User")) {
			Set<String> roles = new HashSet<String>(values(userElement, "Role"));
			String locale = userElement.attributeValue("locale");
			User user = new User(userElement.attributeValue("userId"), userElement.attributeValue("username"),
					userElement.attributeValue("password"), userElement.attributeValue("firstname"),
					userElement.attributeValue("surname"), UserState.valueOf(userElement.attributeValue("state")), roles,
					locale == null ? Locale.getDefault() : Locale.forLanguageTag(locale), new HashMap<String, String>());
			addOrReplaceUser(user);
		}
		for (Element roleElement : (List<Element>) root.element("Roles").elements("Role")) {
			Map<String, Privilege> privilegeMap = new HashMap<String, Privilege>();
			for (Element privilegeElement : (List<Element>) roleElement.elements("Privilege")) {
				String name = privilegeElement.attributeValue("name");
				privilegeMap.put(name, new Privilege(name, privilegeElement.attributeValue("policy"),
						Boolean.parseBoolean(privilegeElement.attributeValue("allAllowed")),
						new HashSet<String>(values(privilegeElement, "Deny")),
						new HashSet<String>(values(privilegeElement, "Allow"))));
			}
			addOrReplaceRole(new Role(roleElement.attributeValue("name"), privilegeMap));
		}
	}

	@SuppressWarnings("unchecked")
	private static List<String> values(Element parent, String childName) {
		List<String> values = new ArrayList<String>();
		for (Element child : (List<Element>) parent.elements(childName)) {
			values.add(child.getTextTrim());
		}
		return values;
	}

	@Override
	public User getUser(String username) {
		return this.userMap.get(username);
	}

	@Override
	public Role getRole(String roleName) {
		return this.roleMap.get(roleName);
	}

	@Override
	public void addOrReplaceUser(User user) {
		this.userMap.put(user.getUsername(), user);
	}

	@Override
	public void addOrReplaceRole(Role role) {
		this.roleMap.put(role.getName(), role);
	}
}
