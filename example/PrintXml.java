/*
 * Parses the XML file named by the first argument and prints every element below the returned root
 * depth-first, adding two spaces of indent per level and appending " = value" only when the value
 * is neither null nor empty.
 */
import com.lorvovio.util.XMLDataItem;

/**
 * Prints the tree of an XML file, one element a line, indented by depth, with
 * its name and, where it has one, its value
 */
public class PrintXml {
  public static void main(String[] args) throws Exception {
    // As the tests show, parseFile returns an unnamed root, so the first lines printed are the
    // document element and its children.
    print(XMLDataItem.parseFile(args[0]), "");
  }

  static void print(XMLDataItem node, String indent) {
    for (int i = 0; i < node.getItemCount(); i++) {
      XMLDataItem child = node.getItem(i);
      Object      value = child.getValue();

      System.out.println(indent + child.getName() + (((value == null) || "".equals(value))
                                                     ? ""
                                                     : " = " + value));
      print(child, indent + "  ");
    }
  }
}
