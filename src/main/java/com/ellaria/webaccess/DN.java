package com.ellaria.webaccess;

import java.io.Serializable;
import java.util.Iterator;
import java.util.LinkedList;

/** Utility class for distinguished names.  
 * Provides
 * 
 *  <ol>
 *    <li> BIC8 and name extractors
 *    <li> bus-list sub-ldap-string related operations
 *  </ol>
 *  @note not thread-safe
 */
public class DN implements Iterable<DN.Node>, Serializable, Cloneable, Comparable<DN> {

  //////////////////////////////////////////////////////////////////
  // Exceptions in this class
  public class MalformedDNException extends RuntimeException {

	  /** @param msg message payload */
	  public MalformedDNException(String msg) {    
	    
		  super(msg);
	  }
  }
  
  /** Force serial version */
  private static final long serialVersionUID = 1L;


  //////////////////////////////////////////////////////////////////
  // Members
  
  private String mDn = null;
  /**
   * Parsed nodes, left to right. set() and updateStringDN() keep them in step with mDn.
   */
  private LinkedList<Node> mDnTokens = null;

  /**
   * One relative name: mFirst is the type, mSecond the value. A node written without '=' has only
   * mSecond.
   */
  public static class Node implements Serializable, Cloneable {
	  private static final long serialVersionUID = 1L;
	  
	  private String mFirst = null;
	  private String mSecond = null;
	  
	  public Node(String first, String second) {
		  // Values are lowercased, matching the lowercasing in normaliseDN.
		  mFirst = (first == null) ? first : first.toLowerCase();
		  mSecond = (second == null) ? second : second.toLowerCase();
	  }

	  private Node() {
	  }
	  
	  /** @return the first element */
	  public String getFirst() {
		  return mFirst;
	  }
	  
	  /** @return the second element */
	  public String getSecond() {
		  return mSecond;
	  }
	  
	  /** Set the first element
	   * @param first the first element to set 
	   */
	  public void setFirst(String first) {
		  mFirst = (first == null) ? first : first.toLowerCase();
	  }
	  
	  /** Set the second element
	   * @param second the second element to set
	   */
	  public void setSecond(String second) {
		  mSecond = (second == null) ? second : second.toLowerCase();
	  }

	  /**
	   * {@inheritDoc} */
	  public String toString() {
        
		  // A node with no type prints as its value alone.
		  if (mFirst != null) {
			  return mFirst + "=" + mSecond;
		  }

		  return mSecond;
	  }

     public boolean equals(Object o) {

       if (o == null) {

         return false;
       }

       // Casts without a type check, so a non-Node argument throws ClassCastException. A node with
       // a null part equals nothing, not even itself.
       Node n = (Node) o;
       return (mFirst != null && mFirst.equals(n.mFirst) && 
               mSecond != null && mSecond.equals(n.mSecond));
     }

	  protected Object clone() {
	    Node n = new Node();
	    n.mFirst = mFirst;
	    n.mSecond = mSecond;
	    return n;
	  }
  }
  
	/////////////////////////////////////////////////////////
	// Methods  

  /** Constructor.
   * Builds an empty DN
   */
  public DN() {

    mDnTokens = new LinkedList<Node>();
  }

  /** Constructor.
   * Builds a DN from string
   * @param dn string
   */
  public DN(String dn) {

    set(dn);
  }
  
  private DN(String dn, LinkedList<Node> tokens) {

    mDn = dn;
    mDnTokens = tokens;
  }

  /** Sets a DN from string
   * @param dn string
   */
  public void set(String dn) throws MalformedDNException {
    
	  // The stored string is the normalised form, e.g. "O=Bank , O=Swift" becomes
	  // "o=bank,o=swift". Splitting on ',' and '=' is plain, with no escape handling.
	  mDn = normaliseDN(dn);
	  mDnTokens = new LinkedList<Node>();
	  String nodes[] = mDn.split(",");
	  if ((nodes == null) || (nodes.length == 0)) {
		  throw new MalformedDNException("No nodes in DN " + dn);
  }
	  
	  for (int i = 0; i < nodes.length; i++) {
			
		  String parts[] = nodes[i].split("=");							
		  // More than one '=' is rejected. Trailing empty parts are dropped by split, so "o="
		  // becomes a value-only node "o".
		  if ((parts == null) || (parts.length == 0) || (parts.length > 2)) {
		    throw new MalformedDNException("Invalid node " + nodes[i] + " in DN " + dn);
		  }
			
		  Node node = new Node();
		  if (parts.length == 2) {
  		  node.mFirst = parts[0];
  		  node.mSecond = parts[1];
		  }
		  else {
		    node.mSecond = parts[0];
  	  }
		  mDnTokens.add(node);
	  }
  }

  /** Handles string cast 
   * {@inheritDoc} */
  public String toString() {
    
	  return mDn;
  }
  
  /** @return the number of DN nodes in this */
  public int getNumNodes() {
	  
	  return mDnTokens.size();
  }
  
  /** 
   * @return best-effort readable DN name 
   *   - for BPC-like DN returns BPC name
   *   - for BN-like DN returns both organisation name and BN name
   */
  public String getReadableName() {
	  
	  // Requires at least one node. A first value starting with '%' marks an equivalent name and
	  // is shown after the next value, e.g. "%x,o=bank" gives "bank (%x)".
	  String first = getSpecificNode(0).getSecond();
	  String second = null;
	  if (getNumNodes() > 1) {
	    second = getSpecificNode(1).getSecond();
	  }
	  String name = first;
	  if (name.startsWith("%") && (second != null)) {
		  name = second + " ("+name+")";
	  }
	  return name;
  }
  
  /**
   * Drops the leftmost node, or two when the first is an equivalent '%' node, e.g. "cn=a,o=b,o=c"
   * gives "o=b,o=c".
   */
  public DN getParentDN() {
	  
	  if (mDn == null) {
		  return null;
	  }
	  
    if (isEquivalent()) {
      return getSubDNFromRight(getNumNodes() -2);
    }
    else {
      return getSubDNFromRight(getNumNodes() - 1);
    }
  }
    
	  
  /**
   * Always drops exactly one leftmost node.
   */
  public DN getParentDNStrict() {
    
	  if (mDn == null) {
		  return null;
	  }
	  
    return getSubDNFromRight(getNumNodes() - 1);
  }
  
  /** @param idx from left to right, from 0 to n-1
   * @return the specified node if it exists, null otherwise
   */
  public Node getSpecificNode(int idx) {
    
	  if ((idx < 0) || (idx >= mDnTokens.size())) {
		  return null;
	  }
	  
	  Node node = mDnTokens.get(idx);
	  // Returns a copy, so changing it leaves this DN untouched.
	  return new Node(node.getFirst(), node.getSecond());
  }
  
  /** Set the given node to specific type and name
   * @param idx from left to right, from 0 to n-1
   * @param type the node type
   * @param name the node name
   */
  public void setSpecificNode(int idx, String type, String name) {
    
    // No bounds check: an out-of-range idx throws. mDn is rebuilt afterwards so toString, equals
    // and hashCode follow the change.
    mDnTokens.get(idx).setFirst(type);
    mDnTokens.get(idx).setSecond(name);
    updateStringDN();
  }
  
  /** @param numNodes the number of nodes starting from the right 
   * (i.e from end of string)
   * @return the specified sub-DN if exists, null otherwise
   */
  public DN getSubDNFromRight(int numNodes) {
    
	  return getSubDN(numNodes, true);
  }
  
  /** @param numNodes the number of nodes starting from the left
   * (i.e from begin of string)
   * @return the specified sub-DN if exists, null otherwise
   */
  public DN getSubDNFromLeft(int numNodes) {
    
	  return getSubDN(numNodes, false);
  }
  
  /**
   * Rightmost two nodes, e.g. "o=bank,o=swift" from "cn=x,o=bank,o=swift".
   */
  public DN getOrgSubDN() {
    
	  return getSubDNFromRight(2);
  }
  
  /** Internal helper to return a sub-DN
   * @param numNodes
   * @param reverse
   * @return sub-DN
   */
  public DN getSubDN(int numNodes, boolean reverse) {
	  
	  // More nodes than exist gives null, and 0 gives an empty DN. Nodes are shared with this DN,
	  // not copied. In reverse they are read right to left and prepended, so the result keeps
	  // left-to-right order.
	  if (mDnTokens.size() >= numNodes) {
	    
	    StringBuffer dn = new StringBuffer();
	    Iterator<Node> iter = reverse ? reverseIterator() : iterator();
	    LinkedList<Node> tokens = new LinkedList<Node>();

  	  for (int i = 0; iter.hasNext() && (i < numNodes); i++) {
	      
	      if (i > 0) {
    	    if (reverse) {
    	      dn.insert(0, ",");
    	    }
    	    else {
    	      dn.append(",");
    	    }
	      }
	      
  		  Node n = iter.next();
  	    if (reverse) {
  		  	    
  	      tokens.addFirst(n);
  	      dn.insert(0, n.toString());
  	    }
  	    else {
  	      tokens.add(n);
  		    dn.append(n.toString());
  		  }
  	  }
  	  return new DN(dn.toString(), tokens);
    }
    return null;
  }
  
  /** @param idx RDN index
   * @return RDN
   */
  public DN getNodeFromRight(int idx) {
    
	  return getNode(idx, true);
  }
  
  /** @param idx RDN index
   * @return RDN
   */
  public DN getNodeFromLeft(int idx) {
    
	  return getNode(idx, false);
  }
  
  /**
   * Second node from the right, e.g. "o=bank" in "cn=x,o=bank,o=swift".
   */
  public DN getOrgNode() {
    
	  return getNodeFromRight(2);
  }
  
  /** @return Bic8 if possible null otherwise
   */
  public String getBic8() {
    
	  DN orgNode = getOrgNode();
	  if ((orgNode != null) && (orgNode.getSpecificNode(0) != null))  {		  
	    return orgNode.getSpecificNode(0).getSecond();		  
	  }
	  
	  return null;
  }
  
  /** Gets a single RDN
   * @param idx the 1-based index of the node
   * @param reverse is the index is reversed
   * @return unique node given by index if exists
   */
  public DN getNode(int idx, boolean reverse) {
    
	  // idx is 1-based and must be 1..size. 0 passes this check and then throws from get(). The
	  // returned DN shares the node with this one.
	  if (mDnTokens.size() >= idx) {
	    
      LinkedList<Node> tokens = new LinkedList<Node>();	    
      String dn = null;
  	  if (reverse) {
  	  	  
	      dn = mDnTokens.get(mDnTokens.size() - idx).toString();
	      tokens.add(mDnTokens.get(mDnTokens.size() - idx));
  	  }
  	  else {
	      dn = mDnTokens.get(idx - 1).toString();
	      tokens.add(mDnTokens.get(idx - 1));
	  
  	  }
      return new DN(dn, tokens);
	  }
	  
	  return null;
  }
  
  
  /**
   * A DN that is not equivalent is returned as this same object, not a copy.
   */
  public DN getLogicalDN() {
    
    if (!isEquivalent()) {
      
      return this;
    }
    
    return getParentDNStrict();
  }
  
  
  public boolean isEquivalent() {
    
    // Throws NullPointerException on an empty DN, since getSpecificNode returns null there.
    return getSpecificNode(0).getSecond().startsWith("%");
  }

  /** Provides for
   * for each (Node n : dn) */
  public Iterator<Node> iterator() {
    
	  return mDnTokens.iterator();
  }
  
  public Iterator<Node> reverseIterator() {
    
    return new ReverseIterator(mDnTokens);
  }

  /** {@inheritDoc}
   */
  @Override
  public int hashCode() {
    
    final int prime = 31;
    int result = 1;
    // Hash uses only mDn, like equals, so DNs with the same string are equal whatever their node
    // objects.
    result = prime * result + ((mDn == null) ? 0 : mDn.hashCode());
    return result;
  }

  /** {@inheritDoc}
   */
  @Override
  public boolean equals(Object obj) {
    
    if (this == obj) {
      
      return true;
    }
    
    if (obj == null) {
      
      return false;
    }
    
    if (getClass() != obj.getClass()) {
      
      return false;
    }
    
    DN other = (DN) obj;
    
    if (mDn == null) {
      
      if (other.mDn != null) {
        
        return false;
      }
    } else {
      
      if (!mDn.equals(other.mDn)) {
        
        return false;
      }
    }
    
    return true;
  }
  
  /** Compares the string form of this DN with the given string
   */
  public boolean equals(String rhs) {
    
	  // An overload, chosen only when the argument's static type is String. Through
	  // equals(Object), a String is never equal. rhs must not be null.
	  return toString().equals(rhs.toString());
  }
  
  
  /**
   * Nodes are deep-copied. The string is shared, which is fine since String is immutable.
   */
  public Object clone() {
    
    DN dn = new DN();
    dn.mDn = mDn;
    for (Node node : mDnTokens) {
      
      dn.mDnTokens.add((Node) node.clone());
    }
    
    return dn;
  }
  
  private class ReverseIterator implements Iterator<Node> {

    private LinkedList<Node> mTokens = null;
    private int i = -1;
    
    public ReverseIterator(LinkedList<Node> tokens) {
      
      mTokens = tokens;
      i = mTokens.size() - 1;
    }

    @Override
    public boolean hasNext() {

      return i >= 0;
    }

    @Override
    public Node next() {
      
      // No bounds check: calling next() after hasNext() is false throws IndexOutOfBoundsException.
      // Each get(i) on a LinkedList walks the list.
      return mTokens.get(i--);
    }

    @Override
    public void remove() {

      throw new UnsupportedOperationException();
    }
  }

  private void updateStringDN() {

    StringBuffer dn = new StringBuffer();
    
    Iterator<Node> iter = iterator();
    while (iter.hasNext()) {
      dn.append(iter.next().toString());
      if (iter.hasNext()) {
        dn.append(",");
      }
    }
    
    mDn = dn.toString();
  }
  
  /**
   * @param dn string
   * @return spaced version of the DN
   */
  public static String spaceDN(String dn) {
    
	  // e.g. "o=a,o=b" becomes "o=a, o=b".
	  return dn.replaceAll(",", ", ");
  }
  
  /**
   * @param dn string
   * @return unspaced version of the DN
   */
  public static String unspaceDN(String dn) {
    
	  // Strips whitespace around commas and at both ends, e.g. " o=a , o=b " becomes "o=a,o=b".
	  return dn.replaceAll("\\s*,\\s*", ",").trim();
  }
  
  /**
   * @param dn string
   * @return normalised version of the DN, currently unspaced and lower case version.
   */
  public static String normaliseDN(String dn) {
    
	  return unspaceDN(dn).toLowerCase();
  }

  @Override
  public int compareTo(DN o) {

    // A null argument sorts after every DN.
    if (o == null) {
      
      return -1;
    }
    
    return toString().compareTo(o.toString());
  }
}
