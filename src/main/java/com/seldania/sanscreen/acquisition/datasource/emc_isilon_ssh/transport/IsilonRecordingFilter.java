package com.seldania.sanscreen.acquisition.datasource.emc_isilon_ssh.transport;

import com.sun.org.apache.xerces.internal.util.XMLChar;

import java.io.FilterReader;
import java.io.IOException;
import java.io.Reader;

/**
 * Filters the data from Isilon recordings to replace invalid XML sequences.
 * 
 */
public class IsilonRecordingFilter
	extends FilterReader
{
	/**
	 * Holds one character read ahead after '<' so it can be returned on the following call.
	 */
	private static enum BadBracketState
	{
		RETURN_NEXT_CHAR, NORMAL
	}
	
	private BadBracketState bracketState = BadBracketState.NORMAL;
	private int nextChar = '?';
	
	public IsilonRecordingFilter(Reader in)
	{
		super(in);
	}
	
	@Override
	public int read() throws IOException
	{
		if (bracketState.equals(BadBracketState.RETURN_NEXT_CHAR))
		{
			bracketState = BadBracketState.NORMAL;
			return nextChar;
		}
		
		int b = in.read();
		
		if (b == -1)
		{
			return b;
		}
		
		// Characters that are not valid in XML are replaced with '?'.

		if (!XMLChar.isValid(b))
		{
			b = '?';
		}
	 
		// "<>" becomes "??". Otherwise '<' is returned now and the look-ahead character on the
		// next call; a -1 look-ahead then ends the stream.
		if (b == '<')
		{
			int next = in.read();
			
			if (next == '>') // An empty XML element is not valid.
			{
				b = '?';
				nextChar = '?';
			}
			else // For all other cases, store the next character and return for the next call.
			{
				nextChar = next;
			}
			
			bracketState = BadBracketState.RETURN_NEXT_CHAR;
		}
		
		return b;
	}
	
	/**
	 * Fills the buffer one character at a time and returns -1 only when nothing was read.
	 */
	@Override
	public int read(char[] cbuf, int off, int len) throws IOException
	{
		int i = 0;
		
		while (i < len)
		{
			int b = read();
			
			if (b != -1)
			{
				cbuf[off + i++] = (char)b;
			}
			else
			{
				if (i == 0)
				{
					return -1;
				}
				break;
			}
		}
		
		return i;
	}
}
