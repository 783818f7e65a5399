// Stand-in for a content page: one D/pages/<id>.json (type, title, description, lists, slots, texts, properties, location).
package core.content.page;

import app.core.content.page.FragmentSlot;
import app.core.document.Document;
import app.core.engine.data.model.Attribute;
import app.core.engine.data.model.FlagDescription;
import app.core.engine.data.model.PoiDescription;
import app.core.engine.data.model.PoiLocation;
import app.core.engine.data.model.geometry.Geometry;
import app.core.engine.data.model.geometry.PointGeometry;
import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class PageRequest implements Document {
	private final String id;
	private final String type;
	private final String title;
	private final String description;
	private final Map<Integer, Attributes> lists = new HashMap<Integer, Attributes>();
	private final Map<Integer, FragmentSlot> slots = new HashMap<Integer, FragmentSlot>();
	private final Map<Integer, PoiDescription> texts = new HashMap<Integer, PoiDescription>();
	private final JSONObject properties;
	private final PoiLocation location;

	public PageRequest(String id, JSONObject json) {
		this.id = id;
		type = String.valueOf(json.optInt("type", -1));
		title = json.optString("title", null);
		description = json.optString("description", null);
		JSONObject o = json.optJSONObject("lists");
		for (Iterator<String> it = o == null ? null : o.keys(); it != null && it.hasNext();) {
			String n = it.next();
			JSONObject l = o.optJSONObject(n);
			JSONArray items = l != null ? l.optJSONArray("items") : o.optJSONArray(n);
			List<Attribute> refs = new ArrayList<Attribute>();
			for (int i = 0; items != null && i < items.length(); i++)
				refs.add(new Attribute(items.optString(i)));
			lists.put(Integer.valueOf(n), new Attributes(refs, l != null ? l.optString("value", null) : null));
		}
		o = json.optJSONObject("slots");
		for (Iterator<String> it = o == null ? null : o.keys(); it != null && it.hasNext();) {
			String n = it.next();
			JSONObject s = o.optJSONObject(n);
			slots.put(Integer.valueOf(n), s != null ? new FragmentSlot(s.optString("file", null), s.optString("key", null))
					: new FragmentSlot(o.optString(n), null));
		}
		o = json.optJSONObject("texts");
		for (Iterator<String> it = o == null ? null : o.keys(); it != null && it.hasNext();) {
			String n = it.next();
			Object v = o.opt(n);
			texts.put(Integer.valueOf(n), v instanceof Boolean ? new FlagDescription(((Boolean) v).booleanValue())
					: new PoiDescription(v == JSONObject.NULL ? null : String.valueOf(v)));
		}
		properties = json.optJSONObject("properties");
		JSONObject loc = json.optJSONObject("location");
		location = loc != null && loc.has("x") && loc.has("y")
				? new PoiLocation(id, new PointGeometry(loc.optDouble("x"), loc.optDouble("y"), loc.optDouble("z", 0)))
				: new PoiLocation(id, null);
	}

	public String getId() {
		return id;
	}

	/** The key of the page's source: the page type id as text ("-1" when the page has none). */
	public String getType() {
		return type;
	}

	public String getTitle() {
		return title;
	}

	/** The short text (may hold campoi: links), or null. */
	public String getDescription() {
		return description;
	}

	/** Page reference list n, or null. */
	public Attributes getAttributes(int list) {
		return lists.get(list);
	}

	/** File slot n, or null. */
	public FragmentSlot getSlot(int slot) {
		return slots.get(slot);
	}

	/** Text slot n, or null. */
	public PoiDescription getTextSlot(int field) {
		return texts.get(field);
	}

	/** Value slot of property group code (e.g. 80 for routes), or null. */
	public String getPropertyValue(int code, int slot) {
		JSONObject group = properties == null ? null : properties.optJSONObject(String.valueOf(code));
		return group == null || group.isNull(String.valueOf(slot)) ? null : group.optString(String.valueOf(slot), null);
	}

	/** Never null; without coordinates hasCoordinates() is false. */
	public PoiLocation getLocation() {
		return location;
	}

	public boolean hasGeometry() {
		return location.hasCoordinates();
	}

	public Geometry getGeometry() {
		return location.getGeometry();
	}
}
