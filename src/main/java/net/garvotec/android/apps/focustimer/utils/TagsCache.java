package net.garvotec.android.apps.focustimer.utils;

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

/**
 * In-memory copy of one user's tags keyed by UUID. It is rebuilt in full on every data change.
 */
public class TagsCache {

	private Map<String, Tag> cachedTags = new HashMap<String, Tag>();
	private DatabaseReference tagsRef;
	private ValueEventListener valueListener;
	private DatabaseReference settingsRef;
	private OnDataChangedListener changeListener;

	public void startListening(FirebaseDatabase database, FirebaseUser user) {
		startListeningForUid(database, user.getUid());
	}

	public void startListeningForUid(FirebaseDatabase database, String uid) {
		// uid is checked first because it is concatenated into database paths.
		AssertionUtils.assertUserIdFormat(uid, "user.getUid()");
		tagsRef = database.a("tags/" + uid);
		settingsRef = database.a("appSettings/" + uid);

		tagsRef.a(true);

		valueListener = new ValueEventListener() {
			@Override
			public void onDataChange(DataSnapshot dataSnapshot) {
				// Cleared first so that tags removed remotely do not linger. With duplicate UUIDs,
				// the last one wins.
				cachedTags.clear();

				for (DataSnapshot tag : dataSnapshot.e()) {
					Tag t = tag.getValue(Tag.class);
					cachedTags.put(t.getUuid(), t);
				}
				// Called only after the map is fully rebuilt.
				if (changeListener != null)
                    changeListener.onDataChanged();
			}

			@Override
			public void onCancelled(DatabaseError firebaseError) {

			}
		};

		tagsRef.a(valueListener);

	}

	public void stopListening() {
		if (tagsRef != null && valueListener != null) {
			tagsRef.c(valueListener);
		}
	}

	public void mergeFromCache(Set<Tag> tags) {
		mergeFromCacheAndPrune(tags, false);
	}

	/**
	 * Overwrites type, color and label on the given tags in place. Removals are collected first,
	 * because removing while iterating the set would throw ConcurrentModificationException.
	 */
	public void mergeFromCacheAndPrune(Set<Tag> tags, boolean prune) {
		Set<Tag> tagsToRemove = new HashSet<>();
		// replace tags from cache and decide if tag is to be removed
		for (Tag tag : tags) {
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
	 * Requires startListening first; until then tagsRef is null.
	 */
	public void saveTag(Tag tag) {
		tagsRef.a(tag.getUuid()).a(tag);
	}

	public void deleteTag(Tag tag) {
		// remove from settings
		settingsRef.a("tags").a(tag.getUuid()).a();
		// remove from tags
		tagsRef.a(tag.getUuid()).a();
	}

	/**
	 * Live view of the map, so it changes on the next update.
	 */
	public Collection<Tag> getTags() {
		return cachedTags.values();
	}

    public interface OnDataChangedListener {
		void onDataChanged();
	}

	public void setOnDataChangedListener(OnDataChangedListener onDataChangedListener) {
		this.changeListener = onDataChangedListener;
	}
}
