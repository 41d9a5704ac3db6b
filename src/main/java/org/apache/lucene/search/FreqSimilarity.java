package org.apache.lucene.search;

/**
 * Similarité à la précision près du DefaultSimilarity on intègre la fréquence du mot.
 * 
 * <p>Les méthodes suivantes sont gardées :</p>
 * <ul>
 * <li>{@link DefaultSimilarity#lengthNorm(String, int)}
 * <li>{@link DefaultSimilarity#queryNorm(float)}
 * <li>{@link DefaultSimilarity#coord(int, int)}
 * </ul>
 * <p>Les méthodes suivantes sont modifiées :</p>
 * <ul>
 * <li>{@link DefaultSimilarity#tf(float)} {@code freq}.
 * <li>{@link DefaultSimilarity#idf(int, int)} pour la fréquence.
 * </ul>
 */
public class FreqSimilarity extends DefaultSimilarity
{
	/**
	 * Implémentation de idf : log(numDocs/(docFreq+1))+1.
	 * return idf value
	 */
	@Override
	public float idf(final int docFreq, final int numDocs)
	{
		// docFreq + 1.0 forces floating division; e.g. numDocs 100, docFreq 9 gives ln(10) + 1 ≈
		// 3.30.
		return (float)(Math.log(numDocs / (docFreq + 1.0)) + 1.0);
	}
	
	/**
	 * La fréquence ne compte pas en log.
	 */
	@Override
	public float tf(float freq)
	{
		// Raw frequency, with no square root: a term seen 4 times weighs 4, not 2.
		return freq;
	}
}
