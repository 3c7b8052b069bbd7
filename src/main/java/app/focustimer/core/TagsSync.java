/*
 * Keeps a local map of one user's tags. A listener on the user's tags node fills the map, and the
 * map is then used to update Tag objects held elsewhere. subscribe must run before saveTag or
 * deleteTag, because it sets both database references and attaches the listener. unsubscribe
 * detaches the listener again. applyStoredTagSettings copies stored type, color and label onto
 * another tag set and can drop tags the map does not know.
 */
package app.focustimer.core;

import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import net.garvotec.android.apps.focustimer.model.Tag;
import net.garvotec.android.apps.focustimer.utils.AssertionUtils;

/**
 * In-memory copy of one user's tags keyed by UUID. It is rebuilt in full on every data change.
 */
public class TagsSync {

	/**
	 * Keyed by tag UUID. Written only in the listener and read by applyStoredTagSettings and
	 * getTags.
	 */
	private Map<String, Tag> cachedTags = new HashMap<String, Tag>();
	public DatabaseReference tagsRef;
	private ValueEventListener valueListener;
	public DatabaseReference settingsRef;
	/**
	 * Set by the caller. While it is null, updates are stored in the map without notification.
	 */
	public TagsListener callback;

	public void subscribeForUser(FirebaseDatabase database, FirebaseUser user) {
		subscribe(database, user.getUid());
	}

	public void subscribe(FirebaseDatabase database, String uid) {
		// uid is checked first because it is concatenated into database paths.
		AssertionUtils.assertUserIdFormat(uid, "user.getUid()");
		tagsRef = database.getReference("tags/" + uid);
		settingsRef = database.getReference("appSettings/" + uid);

		// Keeps this node cached on the device and refreshed even when no listener is attached.
		tagsRef.keepSynced(true);

		valueListener = new ValueEventListener() {
			@Override
			public void onDataChange(DataSnapshot dataSnapshot) {
				// Cleared first so that tags removed remotely do not linger. With duplicate UUIDs,
				// the last one wins.
				cachedTags.clear();

				for (DataSnapshot child : dataSnapshot.getChildren()) {
					Tag tag = child.getValue(Tag.class);
					cachedTags.put(tag.getUuid(), tag);
				}
				// Called only after the map is fully rebuilt.
				if (callback != null)
                    callback.onDataChanged();
			}

			// Errors are ignored, so the map keeps its last contents.
			@Override
			public void onCancelled(DatabaseError firebaseError) {

			}
		};

		tagsRef.addValueEventListener(valueListener);

	}

	/**
	 * The references stay set afterwards. Calling subscribe twice attaches two listeners, and only
	 * the last one can then be removed here.
	 */
	public void unsubscribe() {
		if (tagsRef != null && valueListener != null) {
			tagsRef.removeEventListener(valueListener);
		}
	}

	/**
	 * Copies stored settings onto matching tags and never removes any.
	 */
	public void mergeFromCache(Set<Tag> tags) {
		applyStoredTagSettings(tags, false);
	}

	/**
	 * Overwrites type, color and label on the given tags in place. Removals are collected first,
	 * because removing while iterating the set would throw ConcurrentModificationException.
	 */
	public void applyStoredTagSettings(Set<Tag> tags, boolean prune) {
		Set<Tag> tagsToRemove = new HashSet<>();
		// replace tags from cache and decide if tag is to be removed
		for (Tag tag : tags) {
			// Tags whose UUID is not in the map stay as they are unless prune is true. With an
			// empty map, as before the first update, and prune true, every tag is removed.
			Tag cachedTag = cachedTags.get(tag.getUuid());
			if (cachedTag != null) {
				tag.setType(cachedTag.getType());
				tag.setColor(cachedTag.getColor());
				tag.setLabel(cachedTag.getLabel());
			} else if (prune) {
				tagsToRemove.add(tag);
			}
		}
		if (prune) {
			tags.removeAll(tagsToRemove);
		}
	}

	/**
	 * Requires subscribe first; until then tagsRef is null.
	 */
	public void saveTag(Tag tag) {
		tagsRef.child(tag.getUuid()).setValue(tag);
	}

	/**
	 * Two separate writes: the tag's entry under the user's app settings goes first, then the tag
	 * itself.
	 */
	public void deleteTag(Tag tag) {
		// remove from settings
		settingsRef.child("tags").child(tag.getUuid()).removeValue();
		// remove from tags
		tagsRef.child(tag.getUuid()).removeValue();
	}

	/**
	 * Live view of the map, so it changes on the next update.
	 */
	public Collection<Tag> getTags() {
		return cachedTags.values();
	}

    /**
     * Called after each full rebuild of the map.
     */
    public interface TagsListener {
		void onDataChanged();
	}
}
