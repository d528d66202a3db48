package BelviLin;

import java.util.ArrayList;
import java.util.List;

/** One record: the events between its start and end element, in order. */
class RecordEntry {
	ElementInfo start, end;
	final List<ElementInfo> entries = new ArrayList<>();

	void begin(ElementInfo info) {
		start = info;
	}

	void end(ElementInfo info) {
		end = info;
	}

	void addEntry(ElementInfo info) {
		entries.add(info);
	}

	void addAttribute(ElementInfo info) { addEntry(info); }
	void addElement(ElementInfo info) { addEntry(info); }
	void addText(ElementInfo info) { addEntry(info); }
	void addComment(ElementInfo info) { addEntry(info); }
}
