package org.apache.lucene.analysis;

import java.io.IOException;
import java.util.Stack;

/**
 * Schtroumpf token filter.
 */

public class SchtroumpfFilter extends TokenFilter
{


	// stack of synonyms
	private final Stack<Token> synStack = new Stack<Token>();

	public static final String TOKEN_TYPE_SCHTROUMPF = "schtroumpf";

	/**
	 * Schtroumpf enable
	 */
	public boolean indexation = true;


	/**
	 * Ctor.
	 * @param input
	 */
	protected SchtroumpfFilter(TokenStream input)
	{
		super(input);
	}

	/**
	 * Ctor.
	 * @param input
	 * @param indexation
	 */
	protected SchtroumpfFilter(TokenStream input, boolean indexation)
	{
		super(input);
		// Only stored; incrementToken never reads it.
		this.indexation=indexation;
	}	

	/**
	 * Ends the stream: no token is produced.
	 */
	public final boolean incrementToken() throws IOException
	{
			// Always false, so any stream wrapped by this filter yields no tokens at all.
			return false;
	}
}
