package velmevio;

//NOTE: this is just a simple linked list
final class ListNode
{
	int refCount;
	
	private Element value;
	private ListNode next;
	
	/**
	 * Appends val at the tail and returns the head, or a new one-node list if the head is null.
	 * The head's refCount counts nodes: three pushes from null give 3.
	 */
	public static ListNode push(ListNode pSnd, Element val)
	{
		ListNode hdr = null;
		
		if (pSnd != null)
		{
			ListNode tmpPSnd = pSnd;
			
			for (hdr = pSnd; hdr != null; hdr = hdr.next)
			{
				tmpPSnd = hdr;
				
				if (hdr == null)
				{
					return null;
				}
				
				if (hdr.next == null)
				{
					break;
				}
			}
			
			hdr = tmpPSnd;
		}
		
		ListNode mem = new ListNode();
		mem.refCount = 0;
		mem.value = val;
		mem.next = null;
		
		if (hdr == null)
		{
			mem.refCount++;
			return mem;
		}
		
		pSnd.refCount++;
		hdr.next = mem;
		return pSnd;
	}
	
	/**
	 * Position is 1-based, with 1 being this node. Zero, negative or past-end positions give null.
	 */
	private ListNode nodeAt(int position) 
	{
		ListNode tmp;
		
		if (position <= 0) 
		{
			return null;
		}
		
		tmp = this;
		for (int iterator = 1; iterator < position; ++iterator) 
		{
			if ((tmp = tmp.next) != null) 
			{
				continue;
			}
			
			if (iterator < position) 
			{
				return null;
			}
		}
		
		return tmp;
	}
	
	/**
	 * Removing position 1 returns the next node with the count minus one. Other positions unlink
	 * that node and return this head.
	 */
	public final ListNode remove(int position) 
	{
		ListNode to_keep;
		ListNode next;
		ListNode prev;
		
		if (position <= 0) 
		{
			return this;
		}
		
		if (position == 1) 
		{
			to_keep = nodeAt(position);
			prev = to_keep;
			if ((next = to_keep.next)!= null) 
			{
				next.refCount = prev.refCount - 1;
			}
			refCount--;
			prev.value = null;
			return next;
		} 
		
		to_keep = nodeAt(position - 1);
		prev = to_keep;
		ListNode to_remove = to_keep.next;
		ListNode to_keep2 = to_remove;
		next = to_remove.next;
		refCount--;
		prev.next = next;
		to_keep2.value = null;
		return this;
	}
	
	// removes every node from the head onward; always returns null
	public final ListNode getLast() 
	{
		ListNode next;
		for (next = this; next != null; next = next.remove(1)) 
		{
		}
		return next;
	}

	/**
	 * Index is 0-based and returns null when out of range. peekAt behaves the same way.
	 */
	public final Element getValueAt(int index)
	{
		ListNode tmp;
		
		if ((tmp = nodeAt(index + 1)) == null) 
		{
			return null;
		}
		
		return tmp.value;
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
