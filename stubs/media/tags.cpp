/*
 * Part of the stand-in for MDKSoundPluginv10.dll (see media.c): the natives
 * of MDKSoundPluginTags over TagLib, for mp3 and wma files. A tag handle holds
 * the values read from the file and the changes that writena writes; free
 * tags "1", "2", ... are the values of the property FREETAG (mp3) or of the
 * attribute FreeTag (wma), in order.
 */
#include <jni.h>
#include <map>
#include <mutex>
#include <string>
#include <vector>
#include <taglib/asffile.h>
#include <taglib/fileref.h>
#include <taglib/mpegfile.h>
#include <taglib/tpropertymap.h>

namespace {

struct TagHandle {
	bool used = false;
	std::map<std::string, std::string> values, pending;
	std::vector<std::string> free, pendingFree;
	bool clearFree = false;
};

const int MAXHANDLES = 64;
TagHandle table[MAXHANDLES];
std::mutex lock;

const std::map<std::string, std::string> keys = {
	{ "author", "ARTIST" }, { "name", "TITLE" }, { "copyright", "COPYRIGHT" }, { "album", "ALBUM" },
	{ "tracknumber", "TRACKNUMBER" }, { "organization", "LABEL" }, { "description", "COMMENT" },
	{ "date", "DATE" }, { "genre", "GENRE" }, { "isrc", "ISRC" },
};

void throwIO(JNIEnv *env, const char *msg) {
	env->ThrowNew(env->FindClass("java/io/IOException"), msg);
}

bool isFree(const std::string &id) {
	return !id.empty() && id.find_first_not_of("0123456789") == std::string::npos;
}

/* Reads the values of path into t; false for a file that is neither mp3 nor wma. */
bool readTags(TagHandle &t, const char *path) {
	TagLib::FileRef ref(path, false);
	TagLib::File *file = ref.file();
	TagLib::ASF::File *asf = dynamic_cast<TagLib::ASF::File *>(file);
	if (!file || !file->isValid() || (!asf && !dynamic_cast<TagLib::MPEG::File *>(file)))
		return false;
	TagLib::PropertyMap pm = file->properties();
	t.values.clear();
	for (auto &k : keys)
		if (pm.contains(k.second) && !pm[k.second].isEmpty())
			t.values[k.first] = pm[k.second].front().to8Bit(true);
	t.free.clear();
	if (asf) {
		for (auto &a : asf->tag()->attribute("FreeTag"))
			t.free.push_back(a.toString().to8Bit(true));
	} else if (pm.contains("FREETAG")) {
		for (auto &s : pm["FREETAG"])
			t.free.push_back(s.to8Bit(true));
	}
	return true;
}

TagHandle *get(JNIEnv *env, jint h) {
	if (h < 1 || h > MAXHANDLES || !table[h - 1].used) {
		throwIO(env, "bad or closed handle");
		return nullptr;
	}
	return &table[h - 1];
}

std::string str(JNIEnv *env, jstring s) {
	const char *c = env->GetStringUTFChars(s, nullptr);
	std::string r(c);
	env->ReleaseStringUTFChars(s, c);
	return r;
}

}

/* Used by media.c for the tag handle of a track: 0 when the tags can't be read. */
extern "C" int media_tags_open(const char *path) {
	std::lock_guard<std::mutex> g(lock);
	for (int i = 0; i < MAXHANDLES; i++)
		if (!table[i].used) {
			table[i] = TagHandle();
			if (!readTags(table[i], path))
				return 0;
			table[i].used = true;
			return i + 1;
		}
	return 0;
}

extern "C" void media_tags_close(int h) {
	std::lock_guard<std::mutex> g(lock);
	if (h >= 1 && h <= MAXHANDLES)
		table[h - 1].used = false;
}

extern "C" {

JNIEXPORT jint JNICALL Java_MDKSoundPluginTags_openTagna(JNIEnv *env, jclass, jstring file) {
	jint h = media_tags_open(str(env, file).c_str());
	if (!h)
		throwIO(env, "neither an mp3 nor a wma file");
	return h;
}

JNIEXPORT jstring JNICALL Java_MDKSoundPluginTags_getTagna(JNIEnv *env, jclass, jint h, jstring id) {
	std::lock_guard<std::mutex> g(lock);
	TagHandle *t = get(env, h);
	if (!t)
		return nullptr;
	std::string k = str(env, id);
	if (isFree(k)) {
		size_t n = std::stoul(k);
		return n >= 1 && n <= t->free.size() ? env->NewStringUTF(t->free[n - 1].c_str()) : nullptr;
	}
	auto v = t->values.find(k);
	return v == t->values.end() ? nullptr : env->NewStringUTF(v->second.c_str());
}

JNIEXPORT void JNICALL Java_MDKSoundPluginTags_clearFreeVec(JNIEnv *env, jclass, jint h) {
	std::lock_guard<std::mutex> g(lock);
	if (TagHandle *t = get(env, h)) {
		t->clearFree = true;
		t->pendingFree.clear();
	}
}

JNIEXPORT void JNICALL Java_MDKSoundPluginTags_writeTagna(JNIEnv *env, jclass, jint h, jstring id, jstring text) {
	std::lock_guard<std::mutex> g(lock);
	if (TagHandle *t = get(env, h)) {
		std::string k = str(env, id);
		if (isFree(k))
			t->pendingFree.push_back(str(env, text));
		else if (keys.count(k))
			t->pending[k] = str(env, text);
	}
}

JNIEXPORT void JNICALL Java_MDKSoundPluginTags_writena(JNIEnv *env, jclass, jint h, jstring file) {
	std::lock_guard<std::mutex> g(lock);
	TagHandle *t = get(env, h);
	if (!t)
		return;
	std::string path = str(env, file);
	bool saved;
	{
		TagLib::FileRef ref(path.c_str(), false);
		TagLib::File *f = ref.file();
		TagLib::ASF::File *asf = dynamic_cast<TagLib::ASF::File *>(f);
		if (!f || !f->isValid() || (!asf && !dynamic_cast<TagLib::MPEG::File *>(f))) {
			throwIO(env, "neither an mp3 nor a wma file");
			return;
		}
		TagLib::PropertyMap pm = f->properties();
		for (auto &p : t->pending) {
			TagLib::String key(keys.at(p.first));
			if (p.second.empty())
				pm.erase(key);
			else
				pm.replace(key, TagLib::StringList(TagLib::String(p.second, TagLib::String::UTF8)));
		}
		bool freeChanged = t->clearFree || !t->pendingFree.empty();
		TagLib::StringList freeTags;
		for (auto &s : t->pendingFree)
			freeTags.append(TagLib::String(s, TagLib::String::UTF8));
		if (!asf && freeChanged) {
			pm.erase("FREETAG");
			if (!freeTags.isEmpty())
				pm.replace("FREETAG", freeTags);
		}
		f->setProperties(pm);
		if (asf && freeChanged) {
			asf->tag()->removeItem("FreeTag");
			for (auto &s : freeTags)
				asf->tag()->addAttribute("FreeTag", TagLib::ASF::Attribute(s));
		}
		saved = f->save();
	}
	t->pending.clear();
	t->pendingFree.clear();
	t->clearFree = false;
	if (!saved || !readTags(*t, path.c_str()))
		throwIO(env, "can't write the tags");
}

JNIEXPORT void JNICALL Java_MDKSoundPluginTags_closena(JNIEnv *env, jclass, jint h) {
	std::lock_guard<std::mutex> g(lock);
	if (TagHandle *t = get(env, h))
		t->used = false;
}

}
