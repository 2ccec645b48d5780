/*
 * A stand-in for the remote SVRS model server, which can't be had: a local replacement that
 * keeps the repository in a folder on this machine, named by the setting goat.svrs.store (a
 * system property; ~/.goat/svrs if unset). Each uploaded version of a resource is a folder
 * <uuid>/ holding <version>.goat, the resource as XMLBuilder writes it, and <version>.properties:
 * status, type, name, modified, comment, mime and relations. It answers the search XML that
 * SearchXMLBuilder writes, and gets resources with what they need into the current repository.
 * While the SVRS is disabled in the preferences or the program works offline, every call fails.
 */
package se.ixvotia.ida.goat.models;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.StringReader;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Observable;
import java.util.Properties;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

import se.ixvotia.ida.goat.exceptions.XMIParseErrorException;
import se.ixvotia.ida.goat.main.GOATConstants;
import se.ixvotia.ida.goat.main.Logger;
import se.ixvotia.ida.goat.main.Repository;
import se.ixvotia.ida.goat.main.SVRSPreferences;
import se.ixvotia.ida.goat.main.XMLBuilder;
import se.ixvotia.ida.goat.main.XMLReader;
import se.ixvotia.ida.goat.main.search.SingleSearchResult;
import se.ixvotia.ida.goat.models.core.Artefact;
import se.ixvotia.ida.goat.models.core.CoreElement;
import se.ixvotia.ida.goat.models.core.Model;

public class SVRSRepository extends Observable {

	private static final String NS = "http://www.shields-project.eu/svrs";

	private static SVRSRepository instance;

	public static synchronized SVRSRepository instance() {
		if (instance == null) {
			instance = new SVRSRepository();
		}
		return instance;
	}

	private File store() {
		return new File(System.getProperty("goat.svrs.store",
				System.getProperty("user.home") + File.separator + ".goat" + File.separator + "svrs"));
	}

	/**
	 * One stored version of a resource.
	 */
	private class Entry {
		String uuid;
		int version;
		Properties data = new Properties();

		Entry(String uuid, int version) {
			this.uuid = uuid;
			this.version = version;
		}

		File file(String extension) {
			return new File(new File(store(), uuid), version + extension);
		}

		String get(String key) {
			return data.getProperty(key, "");
		}

		/** @return the relations: type, role, from uuid, from version, to uuid, to version */
		List<String[]> relations() {
			ArrayList<String[]> result = new ArrayList<String[]>();
			for (String relation : get("relations").split(",")) {
				if (!relation.isEmpty()) {
					result.add(relation.split(" "));
				}
			}
			return result;
		}
	}

	private Entry read(String uuid, int version) {
		Entry entry = new Entry(uuid, version);
		try (InputStream in = new FileInputStream(entry.file(".properties"))) {
			entry.data.load(in);
			return entry;
		} catch (IOException e) {
			return null;
		}
	}

	private ArrayList<Entry> versions(String uuid) {
		ArrayList<Entry> result = new ArrayList<Entry>();
		String[] files = new File(store(), uuid).list();
		for (String name : (files == null) ? new String[0] : files) {
			if (name.endsWith(".properties")) {
				Entry entry = read(uuid, Integer.parseInt(name.substring(0, name.indexOf('.'))));
				if (entry != null) {
					result.add(entry);
				}
			}
		}
		return result;
	}

	/**
	 * @return the latest version of the UUID whose status is 1 (current), modified no later than the time if given
	 */
	private Entry current(String uuid, Date time) {
		Entry result = null;
		for (Entry entry : versions(uuid)) {
			if ("1".equals(entry.get("status")) && (result == null || entry.version > result.version)
					&& (time == null || Long.parseLong(entry.get("modified")) <= time.getTime())) {
				result = entry;
			}
		}
		return result;
	}

	/**
	 * @return whether the SVRS may be used: enabled in the preferences and not offline (logged if not)
	 */
	private boolean available() {
		if (SVRSPreferences.provider().getSVRSEnabled() && !SVRSPreferences.provider().getOffline()) {
			return true;
		}
		Logger.instance().log(Logger.Level.ERROR, GOATConstants.CATEGORY_SVRS, "The SVRS is disabled or offline");
		return false;
	}

	public boolean contains(ModelID id) {
		return available() && !versions(id.getId()).isEmpty();
	}

	public boolean contains(ModelID id, int version) {
		return available() && read(id.getId(), version) != null;
	}

	/**
	 * Stores the resource: a new version of a UUID at its own version, a version that is stored already
	 * as the version after the latest.
	 * @param withAssociations whether the associations that lead to a core element go with it
	 */
	public synchronized boolean upload(Resource r, String comment, boolean withAssociations) {
		if (!available()) {
			return false;
		}
		String uuid = r.getIdentifier().getId();
		int version = r.getIdentifier().getVersion();
		if (contains(r.getIdentifier(), version)) {
			for (Entry entry : versions(uuid)) {
				version = Math.max(version, entry.version + 1);
			}
		}
		Entry entry = new Entry(uuid, version);
		String type = "";
		for (Class<?> c = r.getClass(); c != Resource.class; c = c.getSuperclass()) {
			type += (type.isEmpty() ? "" : " ") + c.getSimpleName().toLowerCase();
		}
		type = type.replace("attacktree", "at"); // the server's name of the type (SearchDialog)
		entry.data.setProperty("status", "1");
		entry.data.setProperty("type", type);
		entry.data.setProperty("name", (r.getTitle() == null) ? "" : r.getTitle());
		entry.data.setProperty("modified", String.valueOf(System.currentTimeMillis()));
		entry.data.setProperty("comment", (comment == null) ? "" : comment);
		String mime = (r instanceof Artefact) ? ((Artefact) r).getMimeType() : null;
		entry.data.setProperty("mime", (mime == null) ? "" : mime);
		entry.data.setProperty("relations", relations(r, withAssociations));

		XMLBuilder builder = new XMLBuilder();
		builder.generateXML(r, withAssociations);
		entry.file("").getParentFile().mkdirs();
		try {
			try (Writer w = new OutputStreamWriter(new FileOutputStream(entry.file(".goat")), "utf-8")) {
				builder.output(w);
			}
			try (OutputStream out = new FileOutputStream(entry.file(".part"))) {
				entry.data.store(out, null);
			}
			Files.move(entry.file(".part").toPath(), entry.file(".properties").toPath(), StandardCopyOption.ATOMIC_MOVE);
		} catch (IOException e) {
			entry.file(".properties").delete();
			Logger.instance().log(Logger.Level.ERROR, GOATConstants.CATEGORY_SVRS, "Cannot upload " + r.getTitle()).addStackTrace(e);
			return false;
		}
		Logger.instance().log(Logger.Level.INFO, GOATConstants.CATEGORY_SVRS, "Uploaded " + r.getTitle() + " as version " + version);
		return true;
	}

	/**
	 * The relations a search follows: a model's association with its core element, the resources its
	 * elements stand for, and the associations that lead to a core element.
	 */
	private String relations(Resource r, boolean withAssociations) {
		Repository repository = Repository.current();
		StringBuilder result = new StringBuilder();
		if (r instanceof Model) {
			CoreElement element = repository.getCoreElementFor(r.getIdentifier());
			if (element != null) {
				relation(result, "modelassociation", repository.getModelRoleFor(r.getIdentifier()), element.getIdentifier(), r.getIdentifier());
			}
			if (((Model) r).getElements() != null) {
				for (ModelElement m : ((Model) r).getElements()) {
					if (m.getResource() != null) {
						relation(result, "modeldecomposition", "-", r.getIdentifier(), m.getResource().getIdentifier());
					}
				}
			}
		}
		if (withAssociations && r instanceof CoreElement) {
			for (ModelID source : repository.getBackwardCoreElementsID(r.getIdentifier())) {
				relation(result, "coreelementassociation", repository.getCoreElementRoleFor(source, r.getIdentifier()), source, r.getIdentifier());
			}
		}
		return result.toString();
	}

	private void relation(StringBuilder result, String type, Object role, ModelID from, ModelID to) {
		result.append(result.length() == 0 ? "" : ",").append(type + " " + role + " " + from.getId() + " " + from.getVersion() + " "
				+ to.getId() + " " + to.getVersion());
	}

	/**
	 * Reads the resource into the current repository, after what it needs: a model's core element
	 * and the resources its elements stand for. Version 0 is the latest current version.
	 * @return 200, or 300 and more if it failed
	 */
	public int get(ModelID id) {
		if (!available()) {
			return 503;
		}
		Entry entry = (id.getVersion() == 0) ? current(id.getId(), null) : read(id.getId(), id.getVersion());
		if (entry == null) {
			Logger.instance().log(Logger.Level.ERROR, GOATConstants.CATEGORY_SVRS, "Not on the SVRS: " + id + " version " + id.getVersion());
			return 404;
		}
		ModelID stored = ModelID.fromString(entry.uuid, entry.version);
		Repository repository = Repository.current();
		if (repository.containsInParentTransactions(stored)) {
			return 200;
		}
		for (String[] relation : entry.relations()) {
			ModelID needed = null;
			if (relation[0].equals("modelassociation")) {
				needed = ModelID.fromString(relation[2], Integer.parseInt(relation[3]));
			} else if (relation[0].equals("modeldecomposition")) {
				needed = ModelID.fromString(relation[4], Integer.parseInt(relation[5]));
			}
			if (needed != null && !repository.containOrWillContain(needed) && repository.get(needed) == null) {
				return 424;
			}
		}
		try (InputStream in = new FileInputStream(entry.file(".goat"))) {
			XMLReader reader = new XMLReader();
			reader.addExtraProperty(stored);
			reader.input(in);
			reader.readObject();
		} catch (IOException | XMIParseErrorException e) {
			Logger.instance().log(Logger.Level.ERROR, GOATConstants.CATEGORY_SVRS, "Cannot read " + entry.file(".goat")).addStackTrace(e);
			return 500;
		}
		if (!repository.containsInParentTransactions(stored)) {
			return 500;
		}
		Resource r = repository.get(stored);
		r.setProperty("status", entry.get("status"));
		r.setProperty("version", entry.version);
		r.setProperty("name", entry.get("name"));
		Logger.instance().log(Logger.Level.INFO, GOATConstants.CATEGORY_SVRS, "Downloaded " + entry.get("name") + " version " + entry.version);
		return 200;
	}

	/**
	 * Answers a search query as SearchXMLBuilder writes it: each hit, the current version of a resource,
	 * goes to Repository.addSearchResult.
	 * @return 200, 400 for a query that can't be read, 503 while the SVRS can't be used
	 */
	public int search(String query) {
		if (!available()) {
			return 503;
		}
		ArrayList<Entry> hits = new ArrayList<Entry>();
		Element search;
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setNamespaceAware(true);
			search = factory.newDocumentBuilder().parse(new InputSource(new StringReader(query))).getDocumentElement();
			hits = search(search);
		} catch (Exception e) {
			Logger.instance().log(Logger.Level.ERROR, GOATConstants.CATEGORY_SVRS, "Cannot read the search query").addStackTrace(e);
			return 400;
		}
		int start = Integer.parseInt(text(child(search, "startfromresult"), "0"));
		int count = Integer.parseInt(text(child(search, "returnedresults"), String.valueOf(hits.size())));
		for (Entry hit : hits.subList(Math.min(start, hits.size()), Math.min(start + count, hits.size()))) {
			Repository.current().addSearchResult(new SingleSearchResult(hit.uuid, hit.version, Integer.parseInt(hit.get("status")),
					hit.get("type").split(" ")[0], hit.get("name"), new Date(Long.parseLong(hit.get("modified"))),
					hit.get("comment"), hit.get("mime")));
		}
		Logger.instance().log(Logger.Level.INFO, GOATConstants.CATEGORY_SVRS, "Search: " + hits.size() + " hits");
		return 200;
	}

	private ArrayList<Entry> search(Element search) {
		Date time = date(child(search, "stateattime"));
		HashMap<String, Entry> current = new HashMap<String, Entry>();
		String[] uuids = store().list();
		for (String uuid : (uuids == null) ? new String[0] : uuids) {
			Entry entry = current(uuid, time);
			if (entry != null) {
				current.put(uuid, entry);
			}
		}
		List<Element> destinations = new ArrayList<Element>();
		for (Node n = search.getFirstChild(); n != null; n = n.getNextSibling()) {
			if ("destination".equals(n.getLocalName())) {
				destinations.add((Element) n);
			}
		}
		Element relation = child(search, "relation");
		ArrayList<Entry> hits = new ArrayList<Entry>();
		for (Entry entry : current.values()) {
			if (matches(child(search, "source"), "source", entry.uuid, entry)
					&& (relation == null || related(entry, relation, destinations, current))) {
				hits.add(entry);
			}
		}
		hits.sort((a, b) -> (a.get("name") + a.uuid).compareTo(b.get("name") + b.uuid));
		return hits;
	}

	/**
	 * Whether a relation of the type, role and direction leads from the entry to a resource that one of
	 * the destinations takes (any resource, without destinations).
	 */
	private boolean related(Entry entry, Element relation, List<Element> destinations, HashMap<String, Entry> current) {
		String type = text(child(relation, "relationtype"), null);
		String role = text(child(relation, "relationspecialisation"), null);
		String direction = text(child(relation, "relationdirection"), "");
		for (Entry holder : current.values()) {
			for (String[] r : holder.relations()) {
				String other = null;
				if (!r[0].equals(type) || (role != null && !r[1].equals(role))) {
					continue;
				} else if (direction.equals("self")) {
					other = (r[2].equals(entry.uuid) && r[4].equals(entry.uuid)) ? entry.uuid : null;
				} else if (r[2].equals(entry.uuid) && !direction.equals("backward")) {
					other = r[4];
				} else if (r[4].equals(entry.uuid) && !direction.equals("forward")) {
					other = r[2];
				}
				if (other != null && destinations.isEmpty()) {
					return true;
				}
				for (Element destination : destinations) {
					if (other != null && matches(destination, "destination", other, current.get(other))) {
						return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * Whether the resource passes the filters of a source or destination element.
	 * @param entry its current version, or null if it is not stored
	 */
	private boolean matches(Element filter, String prefix, String uuid, Entry entry) {
		if (filter == null) {
			return true;
		}
		for (Node n = filter.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n.getNodeType() != Node.ELEMENT_NODE) {
				continue;
			}
			String name = n.getLocalName().substring(prefix.length());
			String value = n.getTextContent().trim();
			if (name.equals("residset")) {
				boolean found = false;
				for (Node id = n.getFirstChild(); id != null; id = id.getNextSibling()) {
					found |= id.getNodeType() == Node.ELEMENT_NODE && uuid.equals(text(child((Element) id, "resuuid"), null))
							&& (entry == null || text(child((Element) id, "resversion"), String.valueOf(entry.version)).equals(String.valueOf(entry.version)));
				}
				if (!found) {
					return false;
				}
			} else if (entry == null) {
				return false;
			} else if (name.equals("type") && !Arrays.asList(entry.get("type").split(" ")).contains(value)
					|| name.equals("mimetype") && !entry.get("mime").equals(value)
					|| name.equals("newerthan") && Long.parseLong(entry.get("modified")) <= date(n).getTime()) {
				return false;
			} else if (name.equals("searchtext")) {
				String text = entry.get("name") + "\n" + entry.get("comment");
				if ("1".equals(((Element) n).getAttribute("casesensitive")) ? !text.contains(value)
						: !text.toLowerCase().contains(value.toLowerCase())) {
					return false;
				}
			}
		}
		return true;
	}

	private static Element child(Element parent, String name) {
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (name.equals(n.getLocalName()) && NS.equals(n.getNamespaceURI())) {
				return (Element) n;
			}
		}
		return null;
	}

	private static String text(Element e, String defaultValue) {
		return (e == null) ? defaultValue : e.getTextContent().trim();
	}

	/**
	 * Reads a date as SearchXMLBuilder writes it: the time, then its zone.
	 */
	private static Date date(Node n) {
		try {
			return (n == null) ? null : new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX").parse(n.getTextContent().trim());
		} catch (ParseException e) {
			throw new IllegalArgumentException(e);
		}
	}
}
