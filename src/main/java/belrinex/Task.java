package belrinex;

import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import com.uc.gsdk.javame.api.SdkResult;

/**
 * The one interface the SDK uses for all its small jobs. Each implementer overrides the members of
 * its role; the rest keep these defaults.
 */
public interface Task {

    /** Result callback: a service call or a step has finished. */
    default void onResult(SdkResult result) {
    }

    /** Page controller: handles a page event; false when handled. */
    default boolean invoke(Object event, Object[] args) {
        return true;
    }

    /** Page controller: the page is shown. */
    default void reset() {
    }

    /** Page controller: the page is removed. */
    default void dispose() {
    }

    /** Record filter. */
    default boolean matches(Task record) {
        return false;
    }

    /** Stored record: a fresh record of the same kind, to load another record into. */
    default Task copy() {
        return null;
    }

    default byte[] toBytes() {
        return null;
    }

    default void loadBytes(byte[] data) {
    }

    /** Frame job: runs once a frame; true when it is finished. */
    default boolean isDone() {
        return true;
    }

    /** Layout: measures widget's children for the given width and writes the size it needs into out. */
    default void visitNode(Widget widget, int availWidth, LayoutNode out) {
    }

    /** Layout: places widget's children inside its bounds. */
    default void visit(Widget widget) {
    }

    /** Screen transition: the pictures of the screen it leaves and the one it shows. */
    default void drawImages(Image from, Image to) {
    }

    /** Screen transition: paints a frame; true when finished. */
    default boolean paint(Graphics g) {
        return true;
    }

    /** List node. */
    default Task getNext() {
        return null;
    }

    default Task getPrev() {
        return null;
    }

    default void setNext(Task next) {
    }

    default void setPrev(Task prev) {
    }

    /** Markup handler: a start tag with its attributes. */
    default void addProperties(String tag, Hashtable attributes) {
    }

    /** Markup handler: the text between two tags. */
    default void setFlag(String text, boolean open) {
    }

    /** Markup handler: an end tag. */
    default void writeLine(String tag) {
    }

    /** Markup handler: end of the document. */
    default void close() {
    }
}
