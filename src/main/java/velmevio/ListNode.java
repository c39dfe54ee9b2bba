package velmevio;

//NOTE: this is just a simple linked list
final class ListNode
{
	int count;
	
	private Element value;
	private ListNode next;
	
	/**
	 * Appends val at the tail and returns the head, or a new one-node list if the head is null.
	 * The head's count counts nodes: three pushes from null give 3.
	 */
	public static ListNode push(ListNode head, Element val)
	{
		ListNode tail = null;
		
		if (head != null)
		{
			ListNode last = head;
			
			for (tail = head; tail != null; tail = tail.next)
			{
				last = tail;
				
				if (tail == null)
				{
					return null;
				}
				
				if (tail.next == null)
				{
					break;
				}
			}
			
			tail = last;
		}
		
		ListNode node = new ListNode();
		node.count = 0;
		node.value = val;
		node.next = null;
		
		if (tail == null)
		{
			node.count++;
			return node;
		}
		
		head.count++;
		tail.next = node;
		return head;
	}
	
	/**
	 * Position is 1-based, with 1 being this node. Zero, negative or past-end positions give null.
	 */
	private ListNode nodeAt(int position) 
	{
		ListNode node;
		
		if (position <= 0) 
		{
			return null;
		}
		
		node = this;
		for (int i = 1; i < position; ++i) 
		{
			if ((node = node.next) != null) 
			{
				continue;
			}
			
			if (i < position) 
			{
				return null;
			}
		}
		
		return node;
	}
	
	/**
	 * Removing position 1 returns the next node with the count minus one. Other positions unlink
	 * that node and return this head.
	 */
	public final ListNode remove(int position) 
	{
		ListNode node;
		ListNode next;
		
		if (position <= 0) 
		{
			return this;
		}
		
		if (position == 1) 
		{
			node = nodeAt(position);
			if ((next = node.next)!= null) 
			{
				next.count = node.count - 1;
			}
			count--;
			node.value = null;
			return next;
		} 
		
		node = nodeAt(position - 1);
		ListNode removed = node.next;
		next = removed.next;
		count--;
		node.next = next;
		removed.value = null;
		return this;
	}
	
	// removes every node from the head onward; always returns null
	public final ListNode clear() 
	{
		ListNode node;
		for (node = this; node != null; node = node.remove(1)) 
		{
		}
		return node;
	}

	/**
	 * Index is 0-based and returns null when out of range. peekAt behaves the same way.
	 */
	public final Element getValueAt(int index)
	{
		ListNode node;
		
		if ((node = nodeAt(index + 1)) == null) 
		{
			return null;
		}
		
		return node.value;
	}

	public final Element peekAt(int index) 
	{
		ListNode node;
		if ((node = this.nodeAt(index + 1)) == null) 
		{
			return null;
		}
		return node.value;
	}
}
